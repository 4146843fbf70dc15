/*
 * Returns two scripts in fixed order: the one from createDIConfigBridge built with diConfig, then
 * the one from createFetchTokenFromExternal.
 */
package com.bramerel.dropin.uicore.js

import com.bramerel.dropin.uicore.js.outer.createDIConfigBridge
import com.bramerel.dropin.uicore.js.outer.createFetchTokenFromExternal

internal class AdvanceScriptReader(private val diConfig: String) : JsScriptReader {

  override fun read(): List<String> {
    return listOf(
        createDIConfigBridge(diConfig),
        createFetchTokenFromExternal()
    )
  }
}
