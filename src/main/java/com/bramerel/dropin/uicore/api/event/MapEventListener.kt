package com.bramerel.dropin.uicore.api.event

import com.bramerel.dropin.uicore.api.model.Coordinate
import com.bramerel.dropin.uicore.event.base.BuildingInteractionListener
import com.bramerel.dropin.uicore.event.base.EventInteractionListener
import com.bramerel.dropin.uicore.event.base.PoiInteractionListener
import com.bramerel.dropin.uicore.event.base.VenueInteractionListener

/**
 * Listener interface for **general events** on the map.
 *
 * This interface serves as a convenience wrapper that combines multiple listener interfaces:
 * - [VenueInteractionListener] - Events related to venues
 * - [BuildingInteractionListener] - Events related to buildings within venues
 * - [PoiInteractionListener] - Events related to POIs
 * - [EventInteractionListener] - Events related to events
 *
 * It also handles location selection via [onLocationSelected].
 *
 * For more specific event handling, consider implementing individual listener interfaces directly
 * based on your needs.
 */
interface MapEventListener : VenueInteractionListener, BuildingInteractionListener,
    PoiInteractionListener, EventInteractionListener {

    /**
     * Called when a location on the map is selected.
     */
    fun onLocationSelected(coordinate: Coordinate) {}

    /**
     * Whether a custom page is used for a selected location. By default the SDK's own page is shown.
     */
    fun useCustomLocationPage(): Boolean {
        // The default of false means implementers that only override onLocationSelected still get
        // the SDK's own location page. Return true only when the app presents its own page for the
        // selected coordinate. onLocationSelected itself does nothing by default.
        return false
    }

}
