/*
 * One nullable Boolean switch for closing route planning.
 */
package com.bramerel.dropin.uicore.js.interceptor

internal interface RoutePlanningPageInterceptor : Interceptor {
    fun interceptRoutePlanningOnClose(intercept: Boolean?)
}
