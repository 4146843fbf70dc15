/*
 * Turns one POI marker into symbol options. It draws the marker's icon, registers that bitmap in
 * the map style, and attaches the marker's ids and full JSON form as symbol data so a tapped
 * symbol can be traced back to its marker.
 */
package com.bramerel.dropin.core.marker

import com.google.gson.JsonObject
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions

class UpdatePoiMarkersItem(
    private val marker: PoiMarker,
    private val manager: MarkerManager
) {

    suspend operator fun invoke(): SymbolOptions {
        val context = manager.mapView.context
        val icon = marker.drawMarker(context)
        // The icon is registered in the style under its bitmap hash code
        val iconId = icon.hashCode().toString()
        manager.style.addImage(iconId, icon)
        // Gson serializes the whole marker, and the result is stored next to the separate id
        // properties below.
        val markerJson = manager.gson.toJsonTree(marker)
        val jsonObject = JsonObject().apply {
            addProperty("bramerel-drop-in-poi-marker-id", marker.poiId)
            addProperty("bramerel-drop-in-poi-marker-building-id", marker.buildingId)
            addProperty("bramerel-drop-in-poi-marker-floor-id", marker.floorId)
            add("bramerel-drop-in-poi-marker-marker-json", markerJson)
        }
        // The symbol points to its image by the same id used in addImage above, so the style must
        // already hold that image when the symbol is drawn.
        return SymbolOptions().withLatLng(LatLng(marker.lat, marker.lon)).withIconImage(iconId)
            .withData(jsonObject).withIconAnchor(marker.anchor)
    }

}
