/*
 * Decodes data-tracking messages from the web UI and forwards them to a DataTrackingListener. Only
 * the tracking action is handled. Its message is a JSON object whose eventType selects a listener
 * method, and for the two click events its payload is decoded into EntityClickData. Every parse or
 * lookup failure, including an unknown eventType, ends in the single catch and only prints a line.
 */
package com.bramerel.dropin.uicore.js.adapter

import com.bramerel.dropin.uicore.api.metrics.DataTrackingListener
import com.bramerel.dropin.uicore.api.metrics.EntityClickData
import com.bramerel.dropin.uicore.js.JsMethod
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject

/**
 * Forwards data tracking events from the web UI to a [DataTrackingListener].
 * data event: start navigation clicked, direction button clicked, end of route card shown
 *
 */
class MetricsBridgeAdapter: BridgeMapAdapter() {
    companion object {
        const val TAG = "MetricsBridgeAdapter"
        // data tracking parameters
        private const val START_NAVIGATION = "startNavigationClicked"
        private const val DIRECTION_BUTTON = "directionButtonClicked"
        private const val END_OF_ROUTE = "endOfRouteCardShown"
    }

    // listen for data tracking event
    var dataTrackingListener: DataTrackingListener? = null

    override fun transform(action: String, data: Map<String, String>?) {
        if (action == JsMethod.MetricsBridge.nativeDataTrackingMethodName) {
            try {
                if (data != null) {
                    // A missing key throws NullPointerException here, which the catch below
                    // absorbs. A null map skips the block without printing anything.
                    val message = data["data_tracking.message"]!!
                    val json = Json.parseToJsonElement(message)
                    // toString on a JSON string keeps its quotes, so
                    // {"eventType":"startNavigationClicked"} gives "\"startNavigationClicked\"",
                    // and removeSurrounding reduces it to startNavigationClicked. A message that
                    // is not a JSON object makes jsonObject throw, which is also caught.
                    val eventType = json.jsonObject["eventType"]!!.toString().removeSurrounding("\"")
                    when(eventType) {
                        START_NAVIGATION -> {
                            // The payload is decoded only inside the listener block. With no
                            // listener set, a missing or malformed payload is never examined and
                            // nothing is printed.
                            dataTrackingListener?.let { listener ->
                                listener.onStartNavigationClicked(
                                    Json.decodeFromJsonElement<EntityClickData>(json.jsonObject["payload"]!!)
                                )
                            }
                        }
                        DIRECTION_BUTTON -> {
                            dataTrackingListener?.let { listener ->
                                listener.onDirectionButtonClicked(
                                    Json.decodeFromJsonElement<EntityClickData>(json.jsonObject["payload"]!!)
                                )
                            }
                        }
                        END_OF_ROUTE -> {
                            // This event carries no payload, so any payload sent with it is never
                            // read.
                            dataTrackingListener?.let { listener ->
                                listener.onEndOfRouteCardShown()
                            }
                        }
                        else -> {
                            // Thrown only so that an unrecognised eventType takes the same catch
                            // path as a parse failure.
                            throw Exception("unknown eventType: $eventType")
                        }
                    }
                }
            } catch (e: Exception) {
                // The exception is not rethrown or logged with details, so the caller never sees
                // the failure.
                println("DataTracking parse error")
            }
        }
    }

    override fun destroy() {
        super.destroy()
        dataTrackingListener = null
    }
}
