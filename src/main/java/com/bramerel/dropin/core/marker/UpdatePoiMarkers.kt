/*
 * Rebuilds the POI symbols: it clears the current ones, prepares symbol options for each marker
 * concurrently in the given scope, then awaits them in list order and adds them one by one.
 */
package com.bramerel.dropin.core.marker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive

class UpdatePoiMarkers(
    private val manager: MarkerManager,
    private val markers: List<PoiMarker>
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // Clearing first means an empty marker list leaves the map with no POI symbols.
        manager.poiSymbolManager.deleteAll()
        val jobs = markers.map {
            scope.async { UpdatePoiMarkersItem(it, manager).invoke() }
        }
        // Awaiting in list order keeps symbol creation in the same order as the markers list.
        jobs.map {
            val symbolOptions = it.await()
            // Symbols are only added while the scope has not been cancelled
            if (scope.isActive) {
                manager.poiSymbolManager.create(symbolOptions)
            }
        }
    }

}
