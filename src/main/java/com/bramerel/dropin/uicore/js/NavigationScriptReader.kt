/*
 * Produces navigation start, end and close scripts; a listener, when given, adds one intercept for
 * the close action.
 */
package com.bramerel.dropin.uicore.js

import com.bramerel.dropin.uicore.api.event.NavigationEventListener
import com.bramerel.dropin.uicore.js.outer.createInterceptNavigationOnClose
import com.bramerel.dropin.uicore.js.outer.createNavigationEnd
import com.bramerel.dropin.uicore.js.outer.createNavigationOnClose
import com.bramerel.dropin.uicore.js.outer.createNavigationStart

class NavigationScriptReader(private val listener: NavigationEventListener?) : JsScriptReader {
    override fun read(): List<String> {
        return ArrayList<String>().also {
            it.addAll(
                listOf(
                    createNavigationStart(),
                    createNavigationEnd(),
                    createNavigationOnClose()
                )
            )
            // Only the close action can be intercepted here, so read returns four strings with a
            // listener and three without.
            listener?.let { l ->
                it.add(createInterceptNavigationOnClose(l.useCustomCloseAction()))
            }
        }
    }
}
