/*
 * Turns share actions arriving from the JS bridge into typed callbacks on shareEventListener.
 * transform matches the action against the JsMethod.ShareBridge names. For the matching kind it
 * reads one info entry from the data map, decodes it from JSON into the matching model, and passes
 * it to the listener along with the "share.link" entry. Actions that match no branch fall through
 * and do nothing. destroy runs the base cleanup and then clears the listener, so any later share
 * action is parsed but never delivered.
 */
package com.bramerel.dropin.uicore.js.adapter

import com.bramerel.dropin.uicore.api.event.ShareEventListener
import com.bramerel.dropin.uicore.api.model.BuildingInfo
import com.bramerel.dropin.uicore.api.model.EventInfo
import com.bramerel.dropin.uicore.api.model.LocationInfo
import com.bramerel.dropin.uicore.api.model.PoiInfo
import com.bramerel.dropin.uicore.api.model.VenueInfo
import com.bramerel.dropin.uicore.js.JsMethod
import kotlinx.serialization.json.Json

/**
 * Event adapter for share-related JS bridge calls.
 */
class ShareBridgeAdapter : BridgeMapAdapter() {

    /**
     * While null, each branch still reads and decodes its data, but no callback is made.
     */
    var shareEventListener: ShareEventListener? = null

    override fun transform(action: String, data: Map<String, String>?) {
        val shareBridge = JsMethod.ShareBridge

        when (action) {

            shareBridge.poiShareMethodName -> {
                val poiInfoString = data?.get("poi.info")

                // A missing or empty string skips decoding. Malformed JSON, or the literal null,
                // is caught by runCatching and gives null. Either way the listener gets a null
                // info and no exception.
                val poiInfo = if (!poiInfoString.isNullOrEmpty()) {
                    runCatching { Json.decodeFromString<PoiInfo?>(poiInfoString) }.getOrNull()
                } else {
                    null
                }
                // Passed through unchecked, so this is null when data is null or the key is
                // absent, even if the info decoded.
                val shareLink = data?.get("share.link")
                shareEventListener?.onSharePoi(poiInfo, shareLink)
            }

            shareBridge.eventShareMethodName -> {
                val eventInfoString = data?.get("event.info")

                val eventInfo = if (!eventInfoString.isNullOrEmpty()) {
                    runCatching { Json.decodeFromString<EventInfo?>(eventInfoString) }.getOrNull()
                } else {
                    null
                }
                val shareLink = data?.get("share.link")
                shareEventListener?.onShareEvent(eventInfo, shareLink)
            }

            shareBridge.venueShareMethodName -> {
                val venueInfoString = data?.get("venue.info")

                val venueInfo = if (!venueInfoString.isNullOrEmpty()) {
                    runCatching { Json.decodeFromString<VenueInfo?>(venueInfoString) }.getOrNull()
                } else {
                    null
                }
                val shareLink = data?.get("share.link")
                shareEventListener?.onShareVenue(venueInfo, shareLink)
            }

            shareBridge.buildingShareMethodName -> {
                val buildingInfoString = data?.get("building.info")

                val buildingInfo = if (!buildingInfoString.isNullOrEmpty()) {
                    runCatching { Json.decodeFromString<BuildingInfo?>(buildingInfoString) }.getOrNull()
                } else {
                    null
                }
                val shareLink = data?.get("share.link")
                shareEventListener?.onShareBuilding(buildingInfo, shareLink)
            }

            shareBridge.locationShareMethodName -> {
                // This branch reads "share.location.info", not the "<kind>.info" pattern the other
                // branches use.
                val locationInfoString = data?.get("share.location.info")

                val locationInfo = if (!locationInfoString.isNullOrEmpty()) {
                    runCatching { Json.decodeFromString<LocationInfo?>(locationInfoString) }.getOrNull()
                } else {
                    null
                }
                val shareLink = data?.get("share.link")
                shareEventListener?.onShareLocation(locationInfo, shareLink)
            }

        }
    }

    override fun destroy() {
        // Base cleanup runs before the listener is cleared.
        super.destroy()
        shareEventListener = null
    }

    companion object {
        const val TAG = "ShareLocationBridgeAdapter"
    }
}
