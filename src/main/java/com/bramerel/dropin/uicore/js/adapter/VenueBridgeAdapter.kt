/*
 * Maps venue-page actions from the JS bridge onto VenueEventListener calls. The id-carrying
 * actions (building, poi, keyword search) read a single string from the data map. Category clicks
 * decode a JSON CategoryInfo and pass four of its fields, and closing the page needs no data at
 * all. destroy clears the listener after the base cleanup, so later actions reach no one.
 */
package com.bramerel.dropin.uicore.js.adapter

import com.bramerel.dropin.uicore.api.event.VenueEventListener
import com.bramerel.dropin.uicore.js.JsMethod
import com.bramerel.dropin.uicore.model.CategoryInfo
import kotlinx.serialization.json.Json

/**
 * Event adapter for venue-related JS bridge calls.
 */
class VenueBridgeAdapter : BridgeMapAdapter() {

    var venueEventListener: VenueEventListener? = null

    override fun transform(action: String, data: Map<String, String>?) {
        val venueBridge = JsMethod.VenueBridge

        when (action) {

            venueBridge.buildingClickMethodName -> {
                // orEmpty turns a null map or missing key into "", so the listener always gets a
                // non-null id, possibly an empty one.
                val buildingId = data?.get("building.id").orEmpty()
                venueEventListener?.onBuildingSelected(buildingId)
            }

            venueBridge.poiClickMethodName -> {
                val poiId = data?.get("poi.id").orEmpty()
                venueEventListener?.onPoiSelected(poiId)
            }

            venueBridge.categoryClickMethodName -> {
                // Unlike the id branches, a missing entry returns from transform with no callback.
                // Bad JSON, or a decoded null, also skips the call instead of passing null.
                val categoryData = data?.get("category.info") ?: return
                runCatching { Json.decodeFromString<CategoryInfo?>(categoryData) }.getOrNull()?.let {
                    venueEventListener?.onCategorySelected(
                        it.category,
                        it.categoryName,
                        it.venueId,
                        it.buildingId
                    )
                }
            }

            venueBridge.keywordSearchClickMethodName -> {
                val venueId = data?.get("venue.id").orEmpty()
                venueEventListener?.onKeywordSearchRequested(venueId)
            }

            venueBridge.closePageMethodName -> {
                venueEventListener?.onClose()
            }

        }
    }

    override fun destroy() {
        super.destroy()
        venueEventListener = null
    }

    companion object {
        const val TAG = "VenueBridgeAdapter"
    }
}
