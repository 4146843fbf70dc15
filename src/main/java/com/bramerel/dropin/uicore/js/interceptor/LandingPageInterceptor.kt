/*
 * Six nullable Boolean switches: five for where a global search can lead, and one for the landing
 * page going to a venue.
 */
package com.bramerel.dropin.uicore.js.interceptor

internal interface LandingPageInterceptor : Interceptor {
    fun interceptGlobalSearchGotoPoi(intercept: Boolean?)
    fun interceptGlobalSearchGotoEvent(intercept: Boolean?)
    fun interceptGlobalSearchGotoCategory(intercept: Boolean?)
    fun interceptGlobalSearchGotoVenue(intercept: Boolean?)
    fun interceptGlobalSearchGotoBuilding(intercept: Boolean?)
    fun interceptLandingPageGotoVenue(intercept: Boolean?)
}
