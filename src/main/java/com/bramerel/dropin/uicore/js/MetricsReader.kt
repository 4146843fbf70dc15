/*
 * Returns exactly one metrics script, built fresh on each read call.
 */
package com.bramerel.dropin.uicore.js

import com.bramerel.dropin.uicore.js.outer.createMetrics

class MetricsReader : JsScriptReader {
    override fun read(): List<String> {
        return listOf(createMetrics())
    }
}
