package com.bramerel.dropin.uicore.positioning

/**
 * Data class representing a location with latitude, longitude and an optional ordinal.
 */
data class NativeLocation(
    val latitude: Double,
    val longitude: Double,
    val ordinal: Int?
)
