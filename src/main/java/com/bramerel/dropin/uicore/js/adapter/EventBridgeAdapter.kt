/*
 * Routes event page messages named in JsMethod.EventBridge to eventListener. A direction click
 * needs "event.direct_point" to hold JSON that decodes to a NavigationPoint; otherwise nothing is
 * called. A poi click always notifies, with an empty id when the key is absent, and a close calls
 * onClose. destroy stops forwarding, then clears the listener.
 */
package com.bramerel.dropin.uicore.js.adapter

import com.bramerel.dropin.uicore.api.event.EventListener
import com.bramerel.dropin.uicore.js.JsMethod
import com.bramerel.dropin.uicore.model.NavigationPoint
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

internal class EventBridgeAdapter : BridgeMapAdapter() {

    var eventListener: EventListener? = null

    override fun transform(action: String, data: Map<String, String>?) {
        val eventBridge = JsMethod.EventBridge
        when (action) {
            eventBridge.directionClickMethodName -> {
                data?.get("event.direct_point")?.let { directionInfo ->
                    // Undecodable JSON is ignored
                    runCatching {
                        Json.decodeFromString<NavigationPoint?>(directionInfo)
                    }.getOrNull()?.let { directionPoint ->
                        eventListener?.onDirectionRequested(directionPoint)
                    }
                }
            }

            eventBridge.poiClickMethodName -> {
                eventListener?.onPoiSelected(data?.get("poi.id") ?: "")
            }

            // Close carries no data, so it is invoked regardless of the map's contents.
            eventBridge.closePageMethodName -> eventListener?.onClose()
        }
    }

    override fun destroy() {
        super.destroy()
        eventListener = null
    }

    companion object {
        const val TAG = "EventBridgeAdapter"
    }
}
