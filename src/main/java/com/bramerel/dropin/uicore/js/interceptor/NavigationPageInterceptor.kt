/*
 * One nullable Boolean switch for closing the navigation page.
 */
package com.bramerel.dropin.uicore.js.interceptor

internal interface NavigationPageInterceptor : Interceptor {
    fun interceptNavigationOnClose(intercept: Boolean?)
}
