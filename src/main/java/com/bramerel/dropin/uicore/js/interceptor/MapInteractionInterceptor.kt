/*
 * Five nullable Boolean switches for map interactions that lead to a venue, building, location,
 * POI or event.
 */
package com.bramerel.dropin.uicore.js.interceptor

internal interface MapInteractionInterceptor : Interceptor {
    fun interceptMapGotoVenue(intercept: Boolean?)
    fun interceptMapGotoBuilding(intercept: Boolean?)
    fun interceptMapGotoLocation(intercept: Boolean?)
    fun interceptMapGotoPoi(intercept: Boolean?)
    fun interceptMapGotoEvent(intercept: Boolean?)
}
