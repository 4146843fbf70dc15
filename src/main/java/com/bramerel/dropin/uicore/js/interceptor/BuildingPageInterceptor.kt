/*
 * Declares six nullable Boolean switches for the building page on top of the init and destroy
 * lifecycle inherited from Interceptor.
 */
package com.bramerel.dropin.uicore.js.interceptor

internal interface BuildingPageInterceptor : Interceptor {
    fun interceptBuildingOnClose(intercept: Boolean?)
    fun interceptBuildingDirection(intercept: Boolean?)
    fun interceptBuildingGotoCategory(intercept: Boolean?)
    fun interceptBuildingGotoKeywordSearch(intercept: Boolean?)
    fun interceptBuildingGotoEvent(intercept: Boolean?)
    fun interceptBuildingGotoPoi(intercept: Boolean?)
}
