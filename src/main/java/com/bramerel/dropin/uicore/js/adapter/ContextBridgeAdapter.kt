/*
 * Routes context bridge messages to contextEventListener by comparing the action with the names in
 * JsMethod.ContextBridge. Each of the four handled actions reads one string key and passes it on,
 * substituting an empty string when data or the key is missing, so the listener is called even
 * with nothing to pass. Unmatched actions are ignored, and destroy stops forwarding and clears the
 * listener.
 */
package com.bramerel.dropin.uicore.js.adapter

import com.bramerel.dropin.uicore.event.ContextEventListener
import com.bramerel.dropin.uicore.js.JsMethod

internal class ContextBridgeAdapter : BridgeMapAdapter() {
    var contextEventListener: ContextEventListener? = null
    override fun transform(action: String, data: Map<String, String>?) {
        val contextBridge = JsMethod.ContextBridge
        when (action) {
            contextBridge.tokenInjectMethodName -> {
                contextEventListener?.notifyWebRefreshToken(
                    data?.get("context.token") ?: ""
                )
            }

            contextBridge.phoneNumberClickMethodName -> {
                contextEventListener?.onClickPhoneNumber(
                    data?.get("context.phone_number") ?: ""
                )
            }

            contextBridge.emailClickMethodName -> {
                contextEventListener?.onClickEmail(data?.get("context.email") ?: "")
            }

            contextBridge.urlClickMethodName -> {
                contextEventListener?.onClickUrl(data?.get("context.url") ?: "")
            }
        }
    }

    override fun destroy() {
        super.destroy()
        contextEventListener = null
    }

    companion object {
        const val TAG = "ContextBridgeAdapter"
    }
}
