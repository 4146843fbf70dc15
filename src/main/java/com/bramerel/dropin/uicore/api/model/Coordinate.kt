package com.bramerel.dropin.uicore.api.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Coordinate data class
 * @param latitude Latitude, corresponding to lat in API
 * @param longitude Longitude, corresponding to lon in API
 */
@Serializable
data class Coordinate(
    @SerialName("lat") val latitude: Double,
    @SerialName("lon") val longitude: Double
)
