package com.bramerel.dropin.uicore.remote

import com.bramerel.dropin.uicore.model.Poi

/**
 * POI Search Service interface for remote POI search operations
 */
interface PoiSearchService {
    /**
     * Search for POIs near a specific location
     *
     * @param latitude The latitude of the center point
     * @param longitude The longitude of the center point
     * @param radius The radius of the search area
     * @return Result containing POI search results or error
     */
    suspend fun getPoisNearby(latitude: Double, longitude: Double, radius: Double): Result<List<Poi>>
    
    /**
     * Get POI by specific ID
     *
     * @param poiId The unique identifier of the POI
     * @return Poi object
     */
    suspend fun getPoiById(poiId: String): Poi?
    
    /**
     * Search for POIs by their IDs
     *
     * @param poiIds List of POI IDs to search for
     * @return Result containing POI details or error
     */
    suspend fun getPoisByIds(poiIds: List<String>): Result<List<Poi>>
}
