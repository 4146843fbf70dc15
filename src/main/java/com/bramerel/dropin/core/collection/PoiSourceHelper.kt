/*
 * Tracks which one of five origins a POI was reached from and turns it into a label string. Each
 * setter calls setAllFalse before raising its own flag, so after any setter exactly one flag is
 * true. getSource maps that flag to its label, or null when none is set.
 */
package com.bramerel.dropin.core.collection

data class PoiSourceHelper(
    private var isFromSearch: Boolean = false,
    private var isFromCategory: Boolean = false,
    private var isFromMap: Boolean = false,
    private var isFromEvent: Boolean = false,
    private var isFromRecommendation: Boolean = false
) {

    fun setFromCategory() {
        setAllFalse()
        isFromCategory = true
    }

    fun setFromSearch() {
        setAllFalse()
        isFromSearch = true
    }

    fun setFromMap() {
        setAllFalse()
        isFromMap = true
    }

    fun setFromEvent() {
        setAllFalse()
        isFromEvent = true
    }

    fun setFromRecommendation() {
        setAllFalse()
        isFromRecommendation = true
    }

    // Reading the source consumes it: all flags are cleared afterwards.
    fun getSource(): String? {
        // If the constructor was given several true flags, the first match wins in the order
        // category, event, search, map, recommendation.
        val source = when {
            isFromCategory -> "category"
            isFromEvent -> "event"
            isFromSearch -> "search"
            isFromMap -> "map"
            isFromRecommendation -> "recommendation"
            else -> null
        }
        setAllFalse()
        return source
    }

    private fun setAllFalse() {
        isFromCategory = false
        isFromSearch = false
        isFromMap = false
        isFromEvent = false
        isFromRecommendation = false
    }
}
