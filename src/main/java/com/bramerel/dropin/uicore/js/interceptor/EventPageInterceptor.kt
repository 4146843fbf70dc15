/*
 * Three nullable Boolean switches for the event page, on top of the init and destroy lifecycle.
 */
package com.bramerel.dropin.uicore.js.interceptor

internal interface EventPageInterceptor : Interceptor {
    fun interceptEventOnClose(intercept: Boolean?)
    fun interceptEventDirection(intercept: Boolean?)
    fun interceptEventGotoPoi(intercept: Boolean?)
}
