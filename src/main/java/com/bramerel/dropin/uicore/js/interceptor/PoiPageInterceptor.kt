/*
 * Three nullable Boolean switches for the POI page: closing it, directions, and going to an event.
 */
package com.bramerel.dropin.uicore.js.interceptor

internal interface PoiPageInterceptor : Interceptor {
    fun interceptPoiOnClose(intercept: Boolean?)
    fun interceptPoiDirection(intercept: Boolean?)
    fun interceptPoiGotoEvent(intercept: Boolean?)
}
