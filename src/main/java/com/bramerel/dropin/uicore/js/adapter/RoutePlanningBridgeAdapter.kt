package com.bramerel.dropin.uicore.js.adapter

import com.bramerel.dropin.uicore.api.event.RoutePlanningEventListener
import com.bramerel.dropin.uicore.js.JsMethod

/**
 * Adapter implementation for JavaScript UI bridge.
 *
 * This adapter facilitates interaction between the web-based UI
 * and the native mobile application through JavaScript methods.
 */
class RoutePlanningBridgeAdapter: BridgeMapAdapter() {
    companion object{
        const val TAG = "RoutePlanningBridgeAdapter"
    }

    // listen for route planning event
    var routePlanningEventListener: RoutePlanningEventListener? = null

    /**
     * Only the close action is handled. The data map is never read.
     */
    override fun transform(action: String, data: Map<String, String>?) {
        when (action) {
            JsMethod.RoutePlanningBridge.closePageMethodName -> {
                routePlanningEventListener?.onClose()
            }
        }
    }

    /**
     * Clears the listener so a close arriving after teardown goes nowhere.
     */
    override fun destroy() {
        super.destroy()
        routePlanningEventListener = null
    }
}
