/*
 * Runs the route-planning close flag as a script on the IWebView from init; with no view attached,
 * the call does nothing.
 */
package com.bramerel.dropin.uicore.js.interceptor

import com.bramerel.dropin.uicore.js.IWebView
import com.bramerel.dropin.uicore.js.outer.createInterceptRoutePlanningOnClose

internal class RoutePlanningPageInterceptorImpl : RoutePlanningPageInterceptor {

    /**
     * Null before init and after destroy.
     */
    private var iWebView: IWebView? = null

    override fun destroy() {
        iWebView = null
    }

    override fun init(iWebView: IWebView) {
        this.iWebView = iWebView
    }

    override fun interceptRoutePlanningOnClose(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptRoutePlanningOnClose(intercept == true))
    }
}
