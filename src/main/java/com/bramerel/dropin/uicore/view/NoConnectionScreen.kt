/*
 * Shows a no-connection message by inflating `view_no_connection` into this layout and filling its
 * two titles from string resources, while blocking all touches to the views behind it.
 */
package com.bramerel.dropin.uicore.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.TextView
import com.bramerel.dropin.uicore.R

class NoConnectionScreen @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        val view = LayoutInflater
            .from(context)
            .inflate(R.layout.view_no_connection, this)
        // The lookups may return null, so a layout missing either id leaves that title blank
        // instead of crashing.
        val mainTitle =
            view.findViewById<TextView>(R.id.tv_main_title)
        val subTitle = view.findViewById<TextView>(R.id.tv_sub_title)
        mainTitle?.text = context.getString(R.string.no_connection_main_title)
        subTitle?.text = context.getString(R.string.no_connection_sub_title)
    }

    // Consumes every touch so nothing behind the screen receives it
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }
}
