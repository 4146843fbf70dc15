/*
 * Serializable building record holding building and venue ids plus name and address, all non-null.
 */
package com.bramerel.dropin.uicore.api.model

import kotlinx.serialization.Serializable

@Serializable
data class BuildingInfo(
    val buildingId: String,
    val venueId: String,
    val buildingName: String,
    val address: String,
)
