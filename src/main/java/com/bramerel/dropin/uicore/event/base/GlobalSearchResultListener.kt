package com.bramerel.dropin.uicore.event.base

/**
 * Interface for handling global search result interactions.
 * Extends KeywordSearchResultListener and adds global-search-specific callbacks.
 */
interface GlobalSearchResultListener : KeywordSearchResultListener {

    /**
     * Called when a building is selected from global search results
     * @param buildingId The ID of the selected building
     */
    fun onSearchResultBuildingSelected(buildingId: String)

    /**
     * Called when a venue is selected from global search results
     * @param venueId The ID of the selected venue
     */
    fun onSearchResultVenueSelected(venueId: String)

    /**
     * Override this method to indicate the host app will use a custom building page.
     * Default implementation returns false.
     */
    fun useCustomBuildingPageForSearchResult(): Boolean = false

    /**
     * Override this method to indicate the host app will use a custom venue page.
     * Default implementation returns false.
     */
    fun useCustomVenuePageForSearchResult(): Boolean = false
}
