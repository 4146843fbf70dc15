package com.bramerel.dropin.uicore.event.base

/**
 * Interface for handling category selection interactions.
 */
interface CategoryInteractionListener {
    /**
     * Called when a category is selected.
     * @param categoryKey The unique key/identifier of the selected category
     * @param categoryName The display name of the selected category
     * @param venueId The nullable venue ID for venue context
     * @param buildingId The nullable building ID for building context
     */
    fun onCategorySelected(categoryKey: String, categoryName: String, venueId: String? = null, buildingId: String? = null)

    /**
     * Override this method to indicate the host app will use a custom category page.
     * Default implementation returns false.
     */
    fun useCustomCategoryPage(): Boolean = false
}
