package com.bramerel.dropin.uicore.js.adapter

import com.bramerel.dropin.uicore.api.event.MenuEventListener
import com.bramerel.dropin.uicore.js.JsMethod

/**
 * Implementation of BridgeMapAdapter for handling menu-related JavaScript interactions.
 *
 * This adapter processes JavaScript method calls from the menu interface and forwards
 * them to the appropriate MenuEventListener.
 *
 */
class MenuBridgeAdapter: BridgeMapAdapter() {
    companion object{
        const val TAG =  "MenuBridgeAdapter"
    }

    // listen for menu event
    var menuEventListener: MenuEventListener? = null

    /**
     * Only the close action is handled. The data map is never read, and any other action does
     * nothing.
     */
    override fun transform(action: String, data: Map<String, String>?) {
        when (action) {
            JsMethod.MenuBridge.closeMenuPageMethodName -> {
                menuEventListener?.onClose()
            }
        }
    }

    /**
     * Drops the listener so a close that arrives late from the web page is not delivered.
     */
    override fun destroy() {
        super.destroy()
        menuEventListener = null
    }
}
