/*
 * Relays event-page flags into the web view: each method builds a script with the matching outer
 * create function and hands it to executeJs. Flags are not stored, and nothing is sent unless init
 * has attached a view.
 */
package com.bramerel.dropin.uicore.js.interceptor

import com.bramerel.dropin.uicore.js.IWebView
import com.bramerel.dropin.uicore.js.outer.createInterceptEventDirection
import com.bramerel.dropin.uicore.js.outer.createInterceptEventGotoPoi
import com.bramerel.dropin.uicore.js.outer.createInterceptEventOnClose

internal class EventPageInterceptorImpl : EventPageInterceptor {

    /**
     * Nullable so the object can exist before init and after destroy; each flag method reads it
     * through a safe call.
     */
    private var iWebView: IWebView? = null

    override fun destroy() {
       iWebView = null
    }

    override fun init(iWebView: IWebView) {
        this.iWebView = iWebView
    }

    override fun interceptEventOnClose(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptEventOnClose(intercept == true))
    }

    override fun interceptEventDirection(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptEventDirection(intercept == true))
    }

    override fun interceptEventGotoPoi(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptEventGotoPoi(intercept == true))
    }
}
