/*
 * Produces poi scripts for going to an event, asking for directions and closing. Given a listener,
 * it adds one intercept for each of these.
 */
package com.bramerel.dropin.uicore.js

import com.bramerel.dropin.uicore.api.event.PoiEventListener
import com.bramerel.dropin.uicore.js.outer.createInterceptPoiDirection
import com.bramerel.dropin.uicore.js.outer.createInterceptPoiGotoEvent
import com.bramerel.dropin.uicore.js.outer.createInterceptPoiOnClose
import com.bramerel.dropin.uicore.js.outer.createPoiDirection
import com.bramerel.dropin.uicore.js.outer.createPoiGotoEvent
import com.bramerel.dropin.uicore.js.outer.createPoiOnClose

class PoiScriptReader(private val listener: PoiEventListener?) : JsScriptReader {
    override fun read(): List<String> {
        return ArrayList<String>().also {
            it.addAll(
                listOf(
                    createPoiGotoEvent(),
                    createPoiDirection(),
                    createPoiOnClose()
                )
            )
            // Intercepts are appended as direction, event, close, not in the fixed order, giving
            // six strings with a listener and three with null.
            listener?.let { l ->
                it.add(createInterceptPoiDirection(l.useCustomDirectionPage()))
                it.add(createInterceptPoiGotoEvent(l.useCustomEventPage()))
                it.add(createInterceptPoiOnClose(l.useCustomCloseAction()))
            }
        }
    }
}
