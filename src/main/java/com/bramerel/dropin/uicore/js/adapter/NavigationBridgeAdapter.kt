package com.bramerel.dropin.uicore.js.adapter

import com.bramerel.dropin.uicore.api.event.NavigationEventListener
import com.bramerel.dropin.uicore.js.JsMethod

/**
 * Adapter implementation for JavaScript UI bridge.
 *
 * This adapter facilitates interaction between the web-based UI
 * and the native mobile application through JavaScript methods.
 */
class NavigationBridgeAdapter: BridgeMapAdapter() {
    companion object{
        const val TAG =  "NavigationBridgeAdapter"
    }

    // listen for navigation event
    var navigationEventListener: NavigationEventListener? = null

    /**
     * All three actions take no parameters and never read data. Actions not listed here are
     * ignored.
     */
    override fun transform(action: String, data: Map<String, String>?) {
        when (action) {
            JsMethod.NavigationBridge.navigationStartMethodName -> {
                navigationEventListener?.onNavigationStarted()
            }
            JsMethod.NavigationBridge.navigationEndMethodName -> {
                navigationEventListener?.onNavigationCompleted()
            }
            JsMethod.NavigationBridge.closePageMethodName -> {
                navigationEventListener?.onClose()
            }
        }
    }

    /**
     * Clearing the listener stops later start, end or close events from being delivered.
     */
    override fun destroy() {
        super.destroy()
        navigationEventListener = null
    }
}
