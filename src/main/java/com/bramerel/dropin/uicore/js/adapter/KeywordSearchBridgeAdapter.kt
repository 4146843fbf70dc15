/*
 * Routes keyword search result messages to keywordSearchEventListener by matching the action
 * against JsMethod.KeywordSearchBridge names. A category click decodes the "category.info" JSON
 * into a CategoryInfo and passes its four fields. Poi and event clicks pass the "poi.id" or
 * "event.id" string, defaulting to empty. No close action is handled here, and destroy disables
 * forwarding before clearing the listener.
 */
package com.bramerel.dropin.uicore.js.adapter

import com.bramerel.dropin.uicore.api.event.KeywordSearchEventListener
import com.bramerel.dropin.uicore.js.JsMethod
import com.bramerel.dropin.uicore.model.CategoryInfo
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

internal class KeywordSearchBridgeAdapter : BridgeMapAdapter() {

    var keywordSearchEventListener: KeywordSearchEventListener? = null

    override fun transform(action: String, data: Map<String, String>?) {
        val keywordSearchBridge = JsMethod.KeywordSearchBridge
        when (action) {
            keywordSearchBridge.categoryClickMethodName -> {
                data?.get("category.info")?.let { categoryInfo ->
                    // Undecodable JSON is ignored
                    runCatching {
                        // Decoding a literal null succeeds with a null result, which the following
                        // let then skips just as it skips a failure.
                        Json.decodeFromString<CategoryInfo?>(categoryInfo)
                    }.getOrNull()?.let {
                        keywordSearchEventListener?.onSearchResultCategorySelected(
                            it.category,
                            it.categoryName,
                            it.venueId,
                            it.buildingId
                        )
                    }
                }
            }

            keywordSearchBridge.poiClickMethodName -> {
                keywordSearchEventListener?.onSearchResultPoiSelected(
                    data?.get("poi.id") ?: ""
                )
            }

            keywordSearchBridge.eventClickMethodName -> {
                // An absent "event.id" still triggers the callback, with an empty string.
                keywordSearchEventListener?.onSearchResultEventSelected(
                    data?.get("event.id") ?: ""
                )
            }
        }
    }

    override fun destroy() {
        super.destroy()
        keywordSearchEventListener = null
    }

    companion object {
        const val TAG = "KeywordSearchBridgeAdapter"
    }
}
