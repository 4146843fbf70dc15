/*
 * transform compares each action with the names held by JsMethod.BuildingBridge and calls the
 * matching listener method, ignoring any action that matches none. Plain string keys fall back to
 * an empty string. JSON keys are decoded with kotlinx Json, and the call is skipped if the key is
 * missing, decoding fails or the value decodes to null. destroy first stops forwarding and then
 * drops the listener.
 */
package com.bramerel.dropin.uicore.js.adapter

import com.bramerel.dropin.uicore.api.event.BuildingEventListener
import com.bramerel.dropin.uicore.js.JsMethod
import com.bramerel.dropin.uicore.model.CategoryInfo
import com.bramerel.dropin.uicore.model.NavigationPoint
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Forwards building page messages from the web bridge to [buildingEventListener].
 */
internal class BuildingBridgeAdapter : BridgeMapAdapter() {

    var buildingEventListener: BuildingEventListener? = null

    override fun transform(action: String, data: Map<String, String>?) {
        val buildingBridge = JsMethod.BuildingBridge
        // The branch conditions are runtime values, so if two method names coincide, the first
        // branch whose name equals action wins.
        when (action) {
            buildingBridge.poiClickMethodName -> {
                // A null map or missing key still notifies: data of {"poi.id" to "p1"} gives
                // onPoiSelected("p1"), while null data gives onPoiSelected("").
                buildingEventListener?.onPoiSelected(data?.get("poi.id") ?: "")
            }

            buildingBridge.directionClickMethodName -> {
                data?.get("building.direct_point")?.let { directionInfo ->
                    // Undecodable JSON is ignored
                    runCatching {
                        Json.decodeFromString<NavigationPoint?>(directionInfo)
                    }.getOrNull()?.let { directionPoint ->
                        buildingEventListener?.onDirectionRequested(directionPoint)
                    }
                }
            }

            buildingBridge.keywordSearchClickMethodName -> {
                buildingEventListener?.onKeywordSearchRequested(data?.get("venue.id") ?: "")
            }

            buildingBridge.categoryClickMethodName -> {
                data?.get("category.info")?.let { categoryInfo ->
                    runCatching {
                        Json.decodeFromString<CategoryInfo?>(categoryInfo)
                    }.getOrNull()?.let {
                        buildingEventListener?.onCategorySelected(
                            it.category,
                            it.categoryName,
                            it.venueId,
                            it.buildingId
                        )
                    }
                }
            }

            buildingBridge.closePageMethodName -> buildingEventListener?.onClose()
        }
    }

    /**
     * Calling super first makes handleJsMessage return early before the listener is cleared.
     */
    override fun destroy() {
        super.destroy()
        buildingEventListener = null
    }

    companion object {
        const val TAG = "BuildingBridgeAdapter"
    }
}
