package com.bramerel.dropin.uicore.event.base

/**
 * Interface for handling keyword search result interactions.
 * Used when a user selects an item from search results.
 */
interface KeywordSearchResultListener {
    /**
     * Called when a POI is selected from search results.
     * @param poiId The ID of the selected POI
     */
    fun onSearchResultPoiSelected(poiId: String)

    /**
     * Called when a category is selected from search results.
     * @param categoryKey The key/identifier of the selected category
     * @param categoryName The name of the selected category
     * @param venueId The nullable venue ID for venue context
     * @param buildingId The nullable building ID for building context
     */
    fun onSearchResultCategorySelected(categoryKey: String, categoryName: String, venueId: String? = null, buildingId: String? = null)

    /**
     * Called when an event is selected from search results.
     * @param eventId The ID of the selected event.
     */
    fun onSearchResultEventSelected(eventId: String)

    /**
     * Override to indicate a custom POI page should be used.
     */
    fun useCustomPoiPageForSearchResult(): Boolean = false

    /**
     * Override to indicate a custom category page should be used.
     */
    fun useCustomCategoryPageForSearchResult(): Boolean = false

    /**
     * Override to indicate a custom event page should be used.
     */
    fun useCustomEventPageForSearchResult(): Boolean = false
}
