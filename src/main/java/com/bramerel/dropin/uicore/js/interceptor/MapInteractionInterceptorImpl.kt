/*
 * Sends map interaction flags to the web layer; each call wraps the flag in a script from the
 * matching outer create function and runs it through executeJs. Because the view reference is
 * nullable and read with a safe call, calls before init or after destroy are ignored.
 */
package com.bramerel.dropin.uicore.js.interceptor

import com.bramerel.dropin.uicore.js.IWebView
import com.bramerel.dropin.uicore.js.outer.createInterceptMapGotoBuilding
import com.bramerel.dropin.uicore.js.outer.createInterceptMapGotoEvent
import com.bramerel.dropin.uicore.js.outer.createInterceptMapGotoLocation
import com.bramerel.dropin.uicore.js.outer.createInterceptMapGotoPoi
import com.bramerel.dropin.uicore.js.outer.createInterceptMapGotoVenue

internal class MapInteractionInterceptorImpl : MapInteractionInterceptor {

    /**
     * Written only by init and destroy, and read by all five flag methods.
     */
    private var iWebView: IWebView? = null

    override fun destroy() {
        iWebView = null
    }

    override fun init(iWebView: IWebView) {
        this.iWebView = iWebView
    }

    override fun interceptMapGotoVenue(intercept: Boolean?) {
        // intercept == true turns a null from the caller into false, so null and false both
        // produce createInterceptMapGotoVenue(false).
        iWebView?.executeJs(createInterceptMapGotoVenue(intercept == true))
    }

    override fun interceptMapGotoBuilding(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptMapGotoBuilding(intercept == true))
    }

    override fun interceptMapGotoLocation(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptMapGotoLocation(intercept == true))
    }

    override fun interceptMapGotoPoi(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptMapGotoPoi(intercept == true))
    }

    override fun interceptMapGotoEvent(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptMapGotoEvent(intercept == true))
    }
}
