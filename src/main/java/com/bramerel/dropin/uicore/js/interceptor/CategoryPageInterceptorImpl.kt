/*
 * Sends the two category flags as scripts through the IWebView held between init and destroy, and
 * does nothing while no view is attached.
 */
package com.bramerel.dropin.uicore.js.interceptor

import com.bramerel.dropin.uicore.js.IWebView
import com.bramerel.dropin.uicore.js.outer.createInterceptCategorySearchGotoPoi
import com.bramerel.dropin.uicore.js.outer.createInterceptCategorySearchOnClose

internal class CategoryPageInterceptorImpl : CategoryPageInterceptor {

    private var iWebView: IWebView? = null

    override fun destroy() {
        iWebView = null
    }

    override fun init(iWebView: IWebView) {
        this.iWebView = iWebView
    }

    override fun interceptCategoryOnClose(intercept: Boolean?) {
        // Only an explicit true reaches the builder as true; null and false both pass false.
        iWebView?.executeJs(createInterceptCategorySearchOnClose(intercept == true))
    }

    override fun interceptCategoryGotoPoi(intercept: Boolean?) {
        iWebView?.executeJs(createInterceptCategorySearchGotoPoi(intercept == true))
    }
}
