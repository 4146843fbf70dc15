package com.bramerel.dropin.uicore.event.base

/**
 * Generic listener for handling place/venue selection in DropIn components.
 */
interface VenueInteractionListener {

    /**
     * Called when user selects a place.
     *
     * @param venueId The ID of the selected place
     */
    fun onVenueSelected(venueId: String)

    /**
     * Override this method to indicate that you will use a custom venue page.
     * Default implementation returns false.
     */
    fun useCustomVenuePage(): Boolean = false
}
