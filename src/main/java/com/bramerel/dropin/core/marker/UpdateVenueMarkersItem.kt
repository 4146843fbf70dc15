/*
 * Draws one venue marker's icon and adds it to the map style under an id built from the venue id.
 */
package com.bramerel.dropin.core.marker

class UpdateVenueMarkersItem(
    private val marker: VenueMarker,
    private val manager: MarkerManager
) {

    suspend operator fun invoke() {
        val context = manager.mapView.context
        val icon = marker.drawMarker(context)
        val iconId = "bramerel-drop-in-venue-marker-icon-${marker.venueId}"
        manager.style.addImage(iconId, icon)
    }

}
