/*
 * Serializable description of a venue that carries its Bounds and the BuildingInfo entries it
 * contains.
 */
package com.bramerel.dropin.uicore.api.model

import kotlinx.serialization.Serializable

@Serializable
data class VenueInfo(
    val venueName: String,
    val venueId: String,
    val address: String,
    val bounds: Bounds,
    val buildings: List<BuildingInfo>
)
