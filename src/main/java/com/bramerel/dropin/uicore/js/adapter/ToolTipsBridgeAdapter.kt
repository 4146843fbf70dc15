/*
 * Forwards the JS bridge signal that the tooltip sequence has finished to toolTipsListener. Every
 * other action is ignored, and destroy clears the listener so later signals are dropped.
 */
package com.bramerel.dropin.uicore.js.adapter

import com.bramerel.dropin.uicore.api.event.ToolTipsListener
import com.bramerel.dropin.uicore.js.JsMethod

class ToolTipsBridgeAdapter : BridgeMapAdapter() {

    var toolTipsListener: ToolTipsListener? = null

    override fun transform(action: String, data: Map<String, String>?) {
        val toolTipsBridge = JsMethod.ToolTipsBridge

        when (action) {

            // The data map is not read for this action.
            toolTipsBridge.toolTipsDoneMethodName -> {
                toolTipsListener?.onToolTipsSequenceCompleted()
            }

        }
    }

    override fun destroy() {
        super.destroy()
        toolTipsListener = null
    }

    companion object {
        const val TAG = "ToolTipsBridgeAdapter"
    }
}
