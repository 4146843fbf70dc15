/*
 * Six nullable Boolean switches for the venue page: closing it, and moving to a building,
 * category, keyword search, POI or event.
 */
package com.bramerel.dropin.uicore.js.interceptor

internal interface VenuePageInterceptor : Interceptor {
    fun interceptVenueOnClose(intercept: Boolean?)
    fun interceptVenueGotoBuilding(intercept: Boolean?)
    fun interceptVenueGotoCategory(intercept: Boolean?)
    fun interceptVenueGotoKeywordSearch(intercept: Boolean?)
    fun interceptVenueGotoPoi(intercept: Boolean?)
    fun interceptVenueGotoEvent(intercept: Boolean?)
}
