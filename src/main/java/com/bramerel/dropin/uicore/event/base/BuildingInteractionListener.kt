package com.bramerel.dropin.uicore.event.base

/**
 * Generic listener for handling building selection in DropIn components.
 */
interface BuildingInteractionListener {

    /**
     * Called when user selects a building/place.
     *
     * @param buildingId The ID of the selected building
     */
    fun onBuildingSelected(buildingId: String)

    /**
     * Override this method to indicate that you will use a custom building page.
     * Default implementation returns false.
     */
    fun useCustomBuildingPage(): Boolean = false
}
