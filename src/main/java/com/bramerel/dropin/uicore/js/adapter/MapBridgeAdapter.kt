/*
 * Turns map interactions sent by the web UI into calls on a MapEventListener. transform checks the
 * action name. Id actions read one key from the string map, and the location action decodes a JSON
 * Coordinate before passing it on. Unknown actions, and any action that arrives while the listener
 * is null, are silently ignored.
 */
package com.bramerel.dropin.uicore.js.adapter

import com.bramerel.dropin.uicore.api.event.MapEventListener
import com.bramerel.dropin.uicore.api.model.Coordinate
import com.bramerel.dropin.uicore.js.JsMethod
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Adapter implementation for JavaScript UI bridge.
 *
 * This adapter facilitates interaction between the web-based UI
 * and the native mobile application through JavaScript methods.
 */
class MapBridgeAdapter: BridgeMapAdapter() {
    companion object{
        const val TAG = "MapBridgeAdapter"
    }

    // listen for map event
    var mapEventListener: MapEventListener? = null

    override fun transform(action: String, data: Map<String, String>?) {
        when (action) {
            JsMethod.MapBridge.venueClickMethodName -> {
                // An absent map or key becomes an empty id, and the listener is still called. The
                // building, event and POI branches work the same way.
                val venueId = data?.get("venue.id") ?: ""
                mapEventListener?.onVenueSelected(venueId)
            }

            JsMethod.MapBridge.buildingClickMethodName -> {
                val buildingId = data?.get("building.id") ?: ""
                mapEventListener?.onBuildingSelected(buildingId)
            }

            JsMethod.MapBridge.eventClickMethodName -> {
                val eventId = data?.get("event.id") ?: ""
                mapEventListener?.onEventSelected(eventId)
            }

            JsMethod.MapBridge.poiClickMethodName -> {
                val poiId = data?.get("poi.id") ?: ""
                mapEventListener?.onPoiSelected(poiId)
            }

            JsMethod.MapBridge.locationClickMethodName -> {
                // Text that fails to decode as a Coordinate is caught by runCatching and becomes
                // null, the same as a JSON null.
                val parsed = data?.get("location.info")?.let { str ->
                    runCatching { Json.decodeFromString<Coordinate?>(str) }.getOrNull()
                }
                // The listener is only told about a location when decoding produced a Coordinate.
                parsed?.let {
                    mapEventListener?.onLocationSelected(it)
                }
            }
        }
    }

    override fun destroy() {
        super.destroy()
        // Cleared after the base cleanup, so no events are delivered once destroy has run.
        mapEventListener = null
    }
}
