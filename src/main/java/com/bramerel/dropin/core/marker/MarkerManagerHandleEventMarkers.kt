/*
 * Shows only event markers on a visible floor or outdoors.
 */
package com.bramerel.dropin.core.marker

import com.mapbox.mapboxsdk.style.expressions.Expression

/**
 * Handles the visibility of event markers layers based on current floors
 */
internal fun MarkerManager.handleEventMarkers() {
    if (currentFloors.isNotEmpty()) {
        // For visible floors A and B the filter becomes any(eq(floor-id, A), eq(floor-id, B),
        // outDoorFilter). The set is spread into the vararg ahead of the outdoor filter.
        eventSymbolManager.setFilter(
            Expression.any(
                *currentFloors.map { feature ->
                    val floorId = feature.getProperty("id").asString

                    Expression.eq(
                        Expression.get("bramerel-drop-in-event-marker-floor-id", dataSection),
                        floorId
                    )
                }.toSet().toTypedArray(),
                outDoorFilter
            )
        )
    } else {
        // With no floors in view, only markers matching the outdoor filter stay visible.
        eventSymbolManager.setFilter(outDoorFilter)
    }
}
