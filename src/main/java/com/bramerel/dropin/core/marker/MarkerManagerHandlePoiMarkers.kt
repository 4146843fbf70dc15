/*
 * Shows only POI markers whose floor id matches a visible floor, with no outdoor case.
 */
package com.bramerel.dropin.core.marker

import com.mapbox.mapboxsdk.style.expressions.Expression

/**
 * Handles the visibility of POI markers layers based on current floors
 */
internal fun MarkerManager.handlePoiMarkers() {
    // When currentFloors is empty, the any expression gets no operands.
    poiSymbolManager.setFilter(
        Expression.any(
            *currentFloors.map { feature ->
                val floorId = feature.getProperty("id").asString
                Expression.eq(
                    Expression.get("bramerel-drop-in-poi-marker-floor-id", dataSection),
                    floorId
                )
            }.toSet().toTypedArray()
        )
    )
}
