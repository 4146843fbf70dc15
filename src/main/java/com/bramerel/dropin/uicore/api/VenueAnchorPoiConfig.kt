package com.bramerel.dropin.uicore.api

import kotlinx.serialization.Serializable

/**
 * Configuration for mapping a venue to its anchor POI IDs
 * 
 * @property venueId The venue identifier
 * @property poiIds List of POI IDs associated with the venue
 * 
 * Example:
 * ```kotlin
 * VenueAnchorPoiConfig(
 *     venueId = "venue-id",
 *     poiIds = listOf("poi-id-1", "poi-id-2")
 * )
 * ```
 */
@Serializable
data class VenueAnchorPoiConfig(
    val venueId: String,
    val poiIds: List<String>
)
