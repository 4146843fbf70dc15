package com.bramerel.dropin.uicore.api.event

import com.bramerel.dropin.uicore.event.base.GlobalSearchResultListener

/**
 * Listener interface for **landing page interactions**.
 *
 * This interface handles events triggered when users interact with the main landing page:
 * - Venue selection via [onVenueCardSelected]
 * - Global search result interactions
 *
 * @see GlobalSearchResultListener for search result handling
 */
interface LandingPageEventListener : GlobalSearchResultListener {
    /**
     * Called when the user selects a venue via the venue card on the landing page.
     *
     * @param venueId The unique identifier of the selected venue.
     */
    fun onVenueCardSelected(venueId: String)

    /**
     * Determines whether to use a custom UI for the venue page when a venue card is selected.
     *
     * @return `true` to use a custom venue page,
     *         or `false` to use the default SDK venue page
     */
    fun useCustomVenuePageForCardSelected(): Boolean {
        // The default of false means the SDK's own venue page is used when a card is selected.
        // Override this to return true only when the app shows its own page.
        return false
    }
}
