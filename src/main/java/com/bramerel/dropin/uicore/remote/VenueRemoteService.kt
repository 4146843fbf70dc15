package com.bramerel.dropin.uicore.remote

import com.bramerel.dropin.uicore.model.Venue

/**
 * Venue remote service interface for getting venue data from remote
 */
interface VenueRemoteService {
    /**
     * Get venues by their ids
     */
    suspend fun getVenueDetails(ids: List<String>): Result<List<Venue>>

    /**
     * Search venues by name
     */
    suspend fun searchVenueByName(name: String): Result<List<Venue>>

    /**
     * Search venues around a point within a radius
     */
    suspend fun searchVenueNearby(lat: Double, lng: Double, radius: Double): Result<List<Venue>>
}
