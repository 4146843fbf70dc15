/*
 * Rebuilds the venue markers: it clears the venue symbols, registers every venue icon
 * concurrently, then builds the unclustered and cluster layers.
 */
package com.bramerel.dropin.core.marker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class UpdateVenueMarkers(
    private val manager: MarkerManager,
    private val markers: List<VenueMarker>
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        manager.venueSymbolManager.deleteAll()
        // Returning early skips building both layers.
        if (markers.isEmpty()) return
        val jobs = markers.map {
            scope.async { UpdateVenueMarkersItem(it, manager).invoke() }
        }
        // The layers are built only after every icon image has been added to the style.
        jobs.map {
            it.await()
        }
        manager.createUnclusterMarkerLayer(markers)
        manager.createClusterMarkerLayer(manager.createClusterBitmap(manager.mapView.context))
    }

}
