/*
 * Gates string-map bridge messages: handleJsMessage forwards action and data to transform until
 * destroy clears enableDownstream, then drops them.
 */
package com.bramerel.dropin.uicore.js.adapter

import com.bramerel.dropin.uicore.js.JsMessage

abstract class BridgeMapAdapter : BridgeAdapter<Map<String, String>?>() {
    fun handleJsMessage(jsMessage: JsMessage.KVMap) {
        if (!enableDownstream.get()) {
            return
        }
        transform(jsMessage.action, jsMessage.data)
    }
}
