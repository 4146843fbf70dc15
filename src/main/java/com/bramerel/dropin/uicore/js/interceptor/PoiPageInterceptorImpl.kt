/*
 * Turns each POI-page flag into a script with its outer create function and runs it on the
 * IWebView given to init, skipping the call when no view is attached.
 */
package com.bramerel.dropin.uicore.js.interceptor

import com.bramerel.dropin.uicore.js.IWebView
import com.bramerel.dropin.uicore.js.outer.createInterceptPoiDirection
import com.bramerel.dropin.uicore.js.outer.createInterceptPoiGotoEvent
import com.bramerel.dropin.uicore.js.outer.createInterceptPoiOnClose

internal class PoiPageInterceptorImpl: PoiPageInterceptor {

    /**
     * Cleared by destroy, which sends no script of its own.
     */
    private var iWebView: IWebView? = null

    override fun destroy() {
        iWebView = null
    }

    override fun init(iWebView: IWebView) {
        this.iWebView = iWebView
    }

    override fun interceptPoiOnClose(intercept: Boolean?) {
        // A null flag is sent as false, the same as an explicit false.
        iWebView?.executeJs(createInterceptPoiOnClose(intercept == true))
    }

    override fun interceptPoiDirection(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptPoiDirection(intercept == true))
    }

    override fun interceptPoiGotoEvent(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptPoiGotoEvent(intercept == true))
    }
}
