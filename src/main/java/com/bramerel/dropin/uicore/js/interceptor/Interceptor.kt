/*
 * Lifecycle the page interceptors extend: init supplies the IWebView, and destroy releases it.
 */
package com.bramerel.dropin.uicore.js.interceptor

import com.bramerel.dropin.uicore.js.IWebView

internal interface Interceptor {
    fun init(iWebView: IWebView)
    fun destroy()
}
