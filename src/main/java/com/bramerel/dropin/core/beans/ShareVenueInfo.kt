package com.bramerel.dropin.core.beans

/**
 * Information for sharing venue details
 *
 * @property address The physical address of the venue
 * @property bounds The geographical boundaries of the venue
 * @property buildings List of buildings within the venue
 * @property venueId The unique identifier of the venue
 * @property venueName The display name of the venue
 */
data class ShareVenueInfo(
    val address: String,
    val bounds: Bounds,
    val buildings: List<Building>,
    val venueId: String,
    val venueName: String
) {
    /**
     * Geographical boundaries of the venue
     */
    data class Bounds(
        val maxLat: Double,
        val maxLon: Double,
        val minLat: Double,
        val minLon: Double
    )
    
    /**
     * Building information within the venue
     */
    data class Building(
        val address: String,
        val buildingId: String,
        val buildingName: String,
        val venueId: String
    )
}
