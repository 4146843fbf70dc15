package com.bramerel.dropin.uicore.js.adapter

import com.bramerel.dropin.uicore.event.PositioningEventListener
import com.bramerel.dropin.uicore.js.JsMethod
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Adapter implementation for JavaScript UI bridge.
 *
 * This adapter facilitates interaction between the web-based UI
 * and the native mobile application through JavaScript methods.
 */
class PositioningBridgeAdapter: BridgeMapAdapter() {
    companion object{
        const val TAG =  "PositioningBridgeAdapter"
    }

    // listen for positioning event
    var positioningEventListener: PositioningEventListener? = null

    override fun transform(action: String, data: Map<String, String>?) {
        when (action) {
            JsMethod.PositioningBridge.startPositioningMethodName -> {
                positioningEventListener?.startPositioning()
            }
            JsMethod.PositioningBridge.stopPositioningMethodName -> {
                positioningEventListener?.stopPositioning()
            }

            JsMethod.PositioningBridge.refreshLocationMethodName -> {
                positioningEventListener?.refreshLocation()
            }

            JsMethod.PositioningBridge.uploadLogDatesMethodName -> {
                // An absent or empty value is skipped before decoding. Anything else must be the
                // page's {"dates": [...]} object of strings.
                val parsed = data?.get("position.pre_upload_logs")?.takeIf { it.isNotEmpty() }?.let { str ->
                    Json.decodeFromString<Map<String, List<String>>>(str)["dates"]
                }
                // An empty decoded list is not forwarded, so uploadLoggers always receives at
                // least one entry.
                if (!parsed.isNullOrEmpty()) {
                    positioningEventListener?.uploadLoggers(parsed)
                }
            }

            JsMethod.PositioningBridge.requestLogDateListMethodName -> {
                positioningEventListener?.requestLocalRecords()
            }
        }
    }

    /**
     * Clearing the listener stops later positioning requests from starting or stopping anything.
     */
    override fun destroy() {
        super.destroy()
        positioningEventListener = null
    }
}
