/*
 * Holds one point of interest's identity, name, venue, optional building and floor, and location,
 * serializable with kotlinx.serialization.
 */
package com.bramerel.dropin.uicore.api.model

import kotlinx.serialization.Serializable

/**
 * buildingId and the shared-floor fields default to null, so serialized input may omit them;
 * floorName and floorId have no default.
 */
@Serializable
data class PoiInfo(
    val poiId: String,
    val poiName: String,
    val buildingId: String?=null,
    val venueId: String,
    val floorName: String?,
    val floorId: String?,
    val location: Coordinate,
    val sharedFloorId: String? = null,
    val sharedFloorName: String? = null
)
