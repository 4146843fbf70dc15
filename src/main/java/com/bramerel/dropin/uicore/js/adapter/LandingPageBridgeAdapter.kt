/*
 * Forwards taps and selections from the web landing page to a LandingPageEventListener. transform
 * maps each known action name to one listener method, taking its argument from the string map, and
 * ignores any other action. The listener is a settable field, so actions that arrive while it is
 * null, including after destroy, are dropped.
 */
package com.bramerel.dropin.uicore.js.adapter

import com.bramerel.dropin.uicore.api.event.LandingPageEventListener
import com.bramerel.dropin.uicore.js.JsMethod
import com.bramerel.dropin.uicore.model.CategoryInfo
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Adapter implementation for JavaScript UI bridge.
 *
 * This adapter facilitates interaction between the web-based UI
 * and the native mobile application through JavaScript methods.
 */
class LandingPageBridgeAdapter: BridgeMapAdapter() {
    companion object{
        const val TAG =  "LandingPageBridgeAdapter"
    }

    // listen for landing page event
    var landingPageEventListener: LandingPageEventListener? = null

    override fun transform(action: String, data: Map<String, String>?) {
        when (action) {
            JsMethod.LandingPageBridge.venueCardClickMethodName -> {
                // A missing map or missing key gives an empty id, and the listener is still called
                // with it; the next three id actions behave the same way.
                val venueId = data?.get("venue.id") ?: ""
                landingPageEventListener?.onVenueCardSelected(venueId)
            }
            JsMethod.LandingPageBridge.venueClickMethodName -> {
                val venueId = data?.get("venue.id") ?: ""
                landingPageEventListener?.onSearchResultVenueSelected(venueId)
            }

            JsMethod.LandingPageBridge.buildingClickMethodName -> {
                val buildingId = data?.get("building.id") ?: ""
                landingPageEventListener?.onSearchResultBuildingSelected(buildingId)
            }

            JsMethod.LandingPageBridge.eventClickMethodName -> {
                val eventId = data?.get("event.id") ?: ""
                landingPageEventListener?.onSearchResultEventSelected(eventId)
            }

            JsMethod.LandingPageBridge.poiClickMethodName -> {
                val poiId = data?.get("poi.id") ?: ""
                landingPageEventListener?.onSearchResultPoiSelected(poiId)
            }

            JsMethod.LandingPageBridge.categoryClickMethodName -> {
                // The value is JSON decoded into CategoryInfo. runCatching turns malformed text
                // into null, and a JSON null literal also decodes to null.
                val parsed = data?.get("category.info")?.let { str ->
                    runCatching { Json.decodeFromString<CategoryInfo?>(str) }.getOrNull()
                }
                // Unlike the id actions, a missing, malformed or null category means the listener
                // is not called at all.
                parsed?.let {
                    landingPageEventListener?.onSearchResultCategorySelected(it.category, it.categoryName, it.venueId, it.buildingId)
                }
            }
        }
    }

    override fun destroy() {
        super.destroy()
        // The listener is cleared after the base cleanup runs, so later transform calls reach no
        // listener.
        landingPageEventListener = null
    }

}
