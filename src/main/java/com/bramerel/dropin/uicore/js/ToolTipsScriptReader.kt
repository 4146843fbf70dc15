/*
 * Returns one tooltips-done script; JsScriptPlug puts it first in afterInject.
 */
package com.bramerel.dropin.uicore.js

import com.bramerel.dropin.uicore.js.outer.createToolTipsDone

class ToolTipsScriptReader : JsScriptReader {
    override fun read(): List<String> {
        return listOf(createToolTipsDone())
    }
}
