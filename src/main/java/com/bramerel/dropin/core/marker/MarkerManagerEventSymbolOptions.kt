/*
 * Turns an event marker into symbol options: it draws the marker's view, registers that view as a
 * style image, and attaches the ids that the floor filters read, together with the serialized
 * marker.
 */
package com.bramerel.dropin.core.marker

import com.google.gson.JsonObject
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions

/**
 * Creates a SymbolOptions for an event marker.
 */
internal suspend fun MarkerManager.createEventSymbolOptions(marker: EventMarker): SymbolOptions {
    val view = marker.drawMarker(mapView.context)
    // The icon name comes from the view's hash code, so an image added earlier under the same name
    // is replaced in the style.
    val iconName = view.hashCode().toString()
    style.addImage(iconName, view)
    val markerJson = gson.toJsonTree(marker)

    val customData = JsonObject().apply {
        addProperty("bramerel-drop-in-event-marker-id", marker.eventId)
        addProperty("bramerel-drop-in-event-marker-building-id", marker.buildingId)
        addProperty("bramerel-drop-in-event-marker-floor-id", marker.floorId)
        addProperty("bramerel-drop-in-event-marker-ordinal", marker.ordinal)

        // The outdoor flag is only added when there is no building. Indoor markers do not carry
        // the key at all, rather than carrying false.
        if (marker.buildingId == null) {
            addProperty("bramerel-drop-in-event-marker-is-outdoor", true)
        }

        // The whole marker is serialized with the manager's shared Gson and stored next to the
        // ids.
        add("bramerel-drop-in-event-marker-marker-json", markerJson)
    }

    return SymbolOptions()
        .withLatLng(LatLng(marker.lat, marker.lon))
        .withIconImage(iconName)
        .withData(customData)
        .withIconAnchor(marker.anchor)
}
