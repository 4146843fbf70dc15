/*
 * Routes category search page messages to categorySearchEventListener. A poi click passes the
 * "poi.id" value, or an empty string when data or that key is absent, and a close call invokes
 * onClose. Other actions are ignored, and destroy stops forwarding before clearing the listener.
 */
package com.bramerel.dropin.uicore.js.adapter

import com.bramerel.dropin.uicore.api.event.CategorySearchEventListener
import com.bramerel.dropin.uicore.js.JsMethod

internal class CategorySearchBridgeAdapter : BridgeMapAdapter() {

    var categorySearchEventListener: CategorySearchEventListener? = null
    override fun transform(action: String, data: Map<String, String>?) {
        val categorySearchBridge = JsMethod.CategorySearchBridge
        when (action) {
            categorySearchBridge.poiClickMethodName -> {
                categorySearchEventListener?.onPoiSelected(
                    data?.get("poi.id") ?: ""
                )
            }

            categorySearchBridge.closePageMethodName -> categorySearchEventListener?.onClose()
        }
    }

    override fun destroy() {
        super.destroy()
        categorySearchEventListener = null
    }

    companion object {
        const val TAG = "CategorySearchBridgeAdapter"
    }
}
