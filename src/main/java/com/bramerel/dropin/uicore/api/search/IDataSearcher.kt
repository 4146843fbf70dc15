package com.bramerel.dropin.uicore.api.search

import com.bramerel.dropin.uicore.api.model.Bounds
import com.bramerel.dropin.uicore.api.model.PoiInfo
import com.bramerel.dropin.uicore.api.model.VenueInfo

/**
 * Interface for searching venue and POIs with different constraints.
 *
 */
interface IDataSearcher {

    /**
     * Search nearby venues by latitude, longitude and radius.
     */
    suspend fun searchVenuesNearby(latitude: Double, longitude: Double, radius: Double):
            List<VenueInfo>

    /**
     * Search nearby venues by latitude, longitude and radius.
     */
    fun searchVenuesNearby(
        latitude: Double,
        longitude: Double,
        radius: Double,
        onResult: (List<VenueInfo>) -> Unit
    ): Cancelable

    /**
     * Search venues by the given name.
     */
    suspend fun searchVenuesByName(queryName: String): List<VenueInfo>

    /**
     * Search venues by the given name.
     */
    fun searchVenuesByName(
        queryName: String,
        onResult: (List<VenueInfo>) -> Unit
    ): Cancelable

    /**
     * Search venues by the given venue IDs.
     */
    suspend fun searchVenuesByIds(venueIds: List<String>): List<VenueInfo>

    /**
     * Search venues by the given venue IDs.
     */
    fun searchVenuesByIds(
        venueIds: List<String>,
        onResult: (List<VenueInfo>) -> Unit
    ): Cancelable

    /**
     * Search POIs by the given bounds and POI name.
     */
    suspend fun searchPoiByBounds(bounds: Bounds, queryName: String): PoiInfo?

    /**
     * Search POIs by the given bounds and POI name.
     */
    fun searchPoiByBounds(
        bounds: Bounds,
        queryName: String,
        onResult: (PoiInfo?) -> Unit
    ): Cancelable


    /**
     * Search POIs by ID.
     */
    suspend fun searchPoiById(poiId: String): PoiInfo?

    /**
     * Search POIs by ID.
     */
    fun searchPoiById(
        poiId: String,
        onResult: (PoiInfo?) -> Unit
    ): Cancelable

}
