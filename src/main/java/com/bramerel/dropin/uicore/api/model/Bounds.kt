package com.bramerel.dropin.uicore.api.model

import kotlinx.serialization.Serializable

@Serializable
data class Bounds(
    val maxLat: Double,
    val maxLon: Double,
    val minLat: Double,
    val minLon: Double
) {

    /*The bounding box is represented by a comma-separated string of coordinates [minX, minY, maxX, maxY].*/
    fun toParameter(): String {
        // Longitude comes before latitude, e.g. minLon 114.1, minLat 22.3, maxLon 114.2, maxLat
        // 22.4 gives "114.1,22.3,114.2,22.4".
        return "$minLon,$minLat,$maxLon,$maxLat"
    }
}
