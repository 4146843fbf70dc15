/*
 * Declares the two nullable Boolean switches a category page adds to Interceptor.
 */
package com.bramerel.dropin.uicore.js.interceptor

internal interface CategoryPageInterceptor : Interceptor {
    fun interceptCategoryOnClose(intercept: Boolean?)
    fun interceptCategoryGotoPoi(intercept: Boolean?)
}
