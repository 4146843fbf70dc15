/*
 * Sends the navigation close flag as a script through the IWebView held between init and destroy,
 * and does nothing when no view is held.
 */
package com.bramerel.dropin.uicore.js.interceptor

import com.bramerel.dropin.uicore.js.IWebView
import com.bramerel.dropin.uicore.js.outer.createInterceptNavigationOnClose

internal class NavigationPageInterceptorImpl: NavigationPageInterceptor {

    /**
     * Null until init, and null again after destroy.
     */
    private var iWebView: IWebView? = null

    override fun destroy() {
        iWebView = null
    }

    override fun init(iWebView: IWebView) {
        this.iWebView = iWebView
    }

    override fun interceptNavigationOnClose(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptNavigationOnClose(intercept == true))
    }
}
