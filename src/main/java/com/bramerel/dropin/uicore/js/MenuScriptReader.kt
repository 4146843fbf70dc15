/*
 * Supplies a single fixed menu close script and takes no listener.
 */
package com.bramerel.dropin.uicore.js

import com.bramerel.dropin.uicore.js.outer.createMenuPageOnClose

class MenuScriptReader : JsScriptReader {
    override fun read(): List<String> {
        return listOf(createMenuPageOnClose())
    }
}
