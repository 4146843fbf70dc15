package com.bramerel.dropin.uicore.api

/**
 * Defines the type of events to be searched.
 * This differs from `SearchRange` which defines the location scope of the search.
 */
enum class SearchEventType {

    /**
     * Search for all types of events.
     */
    ALL_EVENTS,

    /**
     * Search for outdoor events, including coordinate-based events (those not associated with a specific venue/building).
     */
    OUTDOOR_EVENTS,

}
