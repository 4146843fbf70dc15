package com.bramerel.dropin.uicore.remote

import com.bramerel.dropin.uicore.api.model.Bounds
import com.bramerel.dropin.uicore.model.Poi

/**
 * POI remote service interface for getting POI data from remote
 */
interface PoiRemoteService {
    /**
     * Get POIs by bounds
     * @param query Search keyword
     * @param bounds Search bounds
     * @param page Page number
     * @param pageSize Page size
     * @return Result containing POI list or error
     */
    suspend fun getPoisByBounds(
        query: String?,
        bounds: Bounds,
        page: Int,
        pageSize: Int
    ): Result<List<Poi>>

    /**
     * Get rich POI by ID
     * @param id POI ID
     */
    suspend fun getRichPoiById(id: String): Poi?
}
