/*
 * Relays POI page actions from the web UI to a PoiEventListener. A direction request decodes a
 * JSON NavigationPoint, an event tap passes its id, and close passes nothing. A null listener or
 * an unknown action leads to no call.
 */
package com.bramerel.dropin.uicore.js.adapter

import com.bramerel.dropin.uicore.api.event.PoiEventListener
import com.bramerel.dropin.uicore.js.JsMethod
import com.bramerel.dropin.uicore.model.NavigationPoint
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Adapter implementation for JavaScript UI bridge.
 *
 * This adapter facilitates interaction between the web-based UI
 * and the native mobile application through JavaScript methods.
 */
class PoiBridgeAdapter: BridgeMapAdapter() {
    companion object {
        const val TAG = "PoiBridgeAdapter"
    }

    // listen for poi event
    var poiEventListener: PoiEventListener? = null

    override fun transform(action: String, data: Map<String, String>?) {

        when (action) {
            JsMethod.PoiBridge.directionClickMethodName -> {
                // If the point is missing, malformed or a JSON null, the chain yields null and
                // onDirectionRequested is skipped.
                data?.get("poi.direct_point")?.let { str ->
                    runCatching { Json.decodeFromString<NavigationPoint?>(str) }.getOrNull()
                }?.let {
                    poiEventListener?.onDirectionRequested(it)
                }
            }

            JsMethod.PoiBridge.eventClickMethodName -> {
                // Unlike the other adapters, a missing id is not replaced with an empty string, so
                // no call is made.
                val eventId = data?.get("event.id")
                eventId?.let {
                    poiEventListener?.onEventSelected(it)
                }
            }

            JsMethod.PoiBridge.closePageMethodName -> {
                poiEventListener?.onClose()
            }
        }
    }

    override fun destroy() {
        super.destroy()
        // Cleared after the base cleanup so later actions are dropped.
        poiEventListener = null
    }
}
