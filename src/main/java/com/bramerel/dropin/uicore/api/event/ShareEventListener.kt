package com.bramerel.dropin.uicore.api.event

import com.bramerel.dropin.uicore.api.model.BuildingInfo
import com.bramerel.dropin.uicore.api.model.EventInfo
import com.bramerel.dropin.uicore.api.model.LocationInfo
import com.bramerel.dropin.uicore.api.model.PoiInfo
import com.bramerel.dropin.uicore.api.model.VenueInfo

/**
 * Listener interface for **share-related interactions**.
 *
 * This interface handles specific events that occur when users want to share locations, POIs, buildings, venues or events.
 * Applications must implement this interface to handle sharing actions through their preferred platforms.
 */
interface ShareEventListener {
    /**
     * Called when user shares a coordinate location on the map.
     *
     * @param locationInfo   The location information to be shared
     * @param link The link for opening the location in the app
     */
    fun onShareLocation(locationInfo: LocationInfo?, link: String?)

    /**
     * Called when user shares a Point of Interest (POI).
     *
     * @param poiInfo   The POI information to be shared
     * @param link The link for opening the POI in the app
     */
    fun onSharePoi(poiInfo: PoiInfo?, link: String?)

    /**
     * Called when user shares a building.
     *
     * @param buildingInfo   The building information to be shared
     * @param link The link for opening the building in the app
     */
    fun onShareBuilding(buildingInfo: BuildingInfo?, link: String?)

    /**
     * Called when user shares a venue.
     *
     * @param venueInfo   The venue information to be shared
     * @param link The link for opening the venue in the app
     */
    fun onShareVenue(venueInfo: VenueInfo?, link: String?)

    /**
     * Called when user shares an event.
     *
     * @param eventInfo   The event information to be shared
     * @param link The link for opening the event in the app
     */
    fun onShareEvent(eventInfo: EventInfo?, link: String?)
}
