/*
 * A serializable location holding coordinates and optional venue, building and floor identifiers.
 */
package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys still decode, and absent coordinates become 0.0.
 */
@Serializable
data class NavigationPoint(
    val id: String? = null,
    val name: String? = null,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val venueId: String? = null,
    val buildingId: String? = null,
    val floorId: String? = null,
    val sharedFloorId: String? = null,
)
