/*
 * Converts between dp and pixels, reads the status bar height and decides whether the device
 * counts as a tablet. dip2px uses the context's density and calls isTabletSize; dp2px and px2dp
 * use the system densityDpi, defaulting to 160, where one dp equals one pixel.
 */
package com.ralritia.library.maps.utils

import android.content.Context
import android.content.res.Resources
import com.ralritia.library.maps.map.MapConfig
import kotlin.math.pow
import kotlin.math.sqrt

object SizeUtils {
    fun dip2px(context: Context, dp: Double): Float {
        val scale = context.resources.displayMetrics.density
        // Only non-tablets add 0.5: 10dp at density 2.0 gives 20.5 there and 20.0 on a tablet.
        return if (isTabletSize(context)) (dp * scale).toFloat()
        else (dp * scale + 0.5f).toFloat()
    }

    fun dp2px(dp: Float): Int {
        val scale = Resources.getSystem()?.displayMetrics?.densityDpi?: 160
        return (dp * (scale / 160f)).toInt()
    }

    fun px2dp(sp: Float): Int {
        val scale = Resources.getSystem()?.displayMetrics?.densityDpi?: 160
        return (sp / (scale / 160f)).toInt()
    }

    fun getStatusBarHeight(context: Context): Int {
        val resourceId: Int = context.resources.getIdentifier(
            "status_bar_height", "dimen", "android"
        )
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 24
    }

    fun isTabletSize(context: Context): Boolean {
        try {
            val dm = context.resources.displayMetrics
            // Squared width and height in inches; for example, 3 and 4 inches give a 5-inch
            // diagonal.
            val x = (dm.widthPixels / dm.xdpi).pow(2) + (dm.heightPixels / dm.ydpi).pow(2)
            // Compute screen size
            val screenInches = sqrt(x)
            // A tablet needs a screen of at least 7 inches and the tablet flag in the map config
            return screenInches >= 7 && MapConfig.getInstance().isTablet
        } catch (e: Throwable) {
            return false
        }
    }
}
