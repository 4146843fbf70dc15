/*
 * Four nullable Boolean switches for the keyword search page: closing it, and going to a category,
 * POI or event.
 */
package com.bramerel.dropin.uicore.js.interceptor

internal interface KeywordSearchPageInterceptor : Interceptor {
    fun interceptKeywordSearchOnClose(intercept: Boolean?)
    fun interceptKeywordSearchGotoCategory(intercept: Boolean?)
    fun interceptKeywordSearchGotoPoi(intercept: Boolean?)
    fun interceptKeywordSearchGotoEvent(intercept: Boolean?)
}
