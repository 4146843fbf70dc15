/*
 * Replaces all event symbols with symbols built from the given markers.
 */
package com.bramerel.dropin.core.marker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive

/**
 * Updates the event markers on the map.
 */
internal suspend fun MarkerManager.updateEventMarkers(
    scope: CoroutineScope,
    markers: List<EventMarker>
) {
    eventSymbolManager.deleteAll()
    // Icon drawing and option building run concurrently, one async per marker.
    val jobs = markers.map { marker -> scope.async { createEventSymbolOptions(marker) } }
    // Results are awaited in input order, and a symbol is created only while the scope is still
    // active.
    jobs.map { deferred ->
        val options = deferred.await()
        if (scope.isActive) {
            eventSymbolManager.create(options)
        }
    }
}
