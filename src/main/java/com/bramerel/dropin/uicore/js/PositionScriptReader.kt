/*
 * Returns the position event and local record scripts from the inner package; JsScriptPlug
 * requests these in preInject.
 */
package com.bramerel.dropin.uicore.js

import com.bramerel.dropin.uicore.js.inner.createPositionEventJsCode
import com.bramerel.dropin.uicore.js.inner.createPositionLocalRecordJsCode

class PositionScriptReader : JsScriptReader {
    override fun read(): List<String> {
        return listOf(createPositionEventJsCode(), createPositionLocalRecordJsCode())
    }
}
