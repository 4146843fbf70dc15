package com.bramerel.dropin.uicore.event.base

/**
 * Interface for handling POI interactions.
 */
interface PoiInteractionListener {
    /**
     * Called when a POI is selected/clicked
     * @param poiId The ID of the selected POI
     */
    fun onPoiSelected(poiId: String)

    /**
     * Override this method to indicate the host app will use a custom POI page.
     * Default implementation returns false.
     */
    fun useCustomPoiPage(): Boolean = false
}
