package com.bramerel.dropin.uicore.event.base

/**
 * Interface for handling event interactions.
 */
interface EventInteractionListener {
    /**
     * Called when an event is selected/clicked
     * @param eventId The unique identifier of the selected event
     */
    fun onEventSelected(eventId: String)

    /**
     * Override this method to indicate the host app will use a custom event page.
     * Default implementation returns false.
     */
    fun useCustomEventPage(): Boolean = false
}
