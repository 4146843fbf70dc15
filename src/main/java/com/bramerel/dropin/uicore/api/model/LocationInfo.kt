package com.bramerel.dropin.uicore.api.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Location information data class
 */
@Serializable
data class LocationInfo(
    @SerialName("lat") val latitude: Double,
    @SerialName("lon") val longitude: Double,
    val buildingId: String?,
    val venueId: String?,
    val floorId: String?,
    val floorName: String? = null,
    val sharedFloorId: String? = null,
    val sharedFloorName: String? = null
)
