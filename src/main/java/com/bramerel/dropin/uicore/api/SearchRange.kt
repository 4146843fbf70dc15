package com.bramerel.dropin.uicore.api

/**
 * Location scope of a search; the kind of event is chosen separately by SearchEventType.
 */
enum class SearchRange {
    GLOBAL, // Search for all events in the world
    NEARBY, // Search for events near a specific coordinate
    CURRENT_VENUE // Search for events only within a specific venue
}
