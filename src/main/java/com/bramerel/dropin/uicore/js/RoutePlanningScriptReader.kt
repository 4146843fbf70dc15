/*
 * Produces the route-planning close script and, if a listener exists, an intercept built from its
 * useCustomCloseAction result.
 */
package com.bramerel.dropin.uicore.js

import com.bramerel.dropin.uicore.api.event.RoutePlanningEventListener
import com.bramerel.dropin.uicore.js.outer.createInterceptRoutePlanningOnClose
import com.bramerel.dropin.uicore.js.outer.createRoutePlanningOnClose

class RoutePlanningScriptReader(private val listener: RoutePlanningEventListener?) : JsScriptReader {
    override fun read(): List<String> {
        return ArrayList<String>().also {
            it.addAll(
                listOf(
                    createRoutePlanningOnClose()
                )
            )
            // read therefore returns one string for a null listener and two otherwise.
            listener?.let { l ->
                it.add(createInterceptRoutePlanningOnClose(l.useCustomCloseAction()))
            }

        }
    }
}
