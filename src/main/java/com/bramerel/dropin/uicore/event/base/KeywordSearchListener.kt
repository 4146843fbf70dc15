package com.bramerel.dropin.uicore.event.base

/**
 * Generic listener for handling keyword search requests in DropIn components.
 */
interface KeywordSearchListener {
    /**
     * Called when user requests keyword search through any DropIn interface.
     *
     * @param venueId The ID of the current place
     */
    fun onKeywordSearchRequested(venueId: String)

    /**
     * Override this method to indicate that you will use a custom keyword search.
     * Default implementation returns false.
     */
    fun useCustomKeywordSearch(): Boolean = false
}
