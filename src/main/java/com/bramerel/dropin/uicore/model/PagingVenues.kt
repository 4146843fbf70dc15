package com.bramerel.dropin.uicore.model

import kotlinx.serialization.Serializable

@Serializable
data class PagingVenues(
    val total: Int,
    private val venues: List<Venue>
) {
    // Copies each venue's id and address onto its buildings before handing out the list.
    fun getVenues(): List<Venue> {
        // Overwrites fields on the shared building objects on every call. Venues with null
        // buildings are skipped.
        venues.forEach { venue ->
            venue.buildings?.forEach { building ->
                building.venueId = venue.id
                building.address = venue.address
            }
        }
        return venues
    }
}
