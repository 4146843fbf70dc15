/*
 * Returns the same three scripts on every call, from createTelephoneBridge, createEmailBridge and
 * createUrlBridge in that order, with no configuration or listener involved.
 */
package com.bramerel.dropin.uicore.js

import com.bramerel.dropin.uicore.js.outer.createEmailBridge
import com.bramerel.dropin.uicore.js.outer.createTelephoneBridge
import com.bramerel.dropin.uicore.js.outer.createUrlBridge

internal class CommonScriptReader : JsScriptReader {
  override fun read(): List<String> {
    return listOf(createTelephoneBridge(), createEmailBridge(), createUrlBridge())
  }
}
