/*
 * Immutable coordinate with optional floor and building identifiers.
 */
package com.bramerel.dropin.core.location

data class Phantom(
    val lat: Double,
    val lon: Double,
    val floorId: String?,
    val buildingId: String?
)
