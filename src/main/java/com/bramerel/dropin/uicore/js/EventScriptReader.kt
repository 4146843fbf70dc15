/*
 * Builds the event page's JS script list: three fixed scripts for poi, direction and close. If a
 * listener exists, one intercept script follows for each of those three, each flagged by the
 * listener's matching useCustom answer.
 */
package com.bramerel.dropin.uicore.js

import com.bramerel.dropin.uicore.api.event.EventListener
import com.bramerel.dropin.uicore.event.base.PoiInteractionListener
import com.bramerel.dropin.uicore.js.outer.createEventDirection
import com.bramerel.dropin.uicore.js.outer.createEventGotoPoi
import com.bramerel.dropin.uicore.js.outer.createEventOnClose
import com.bramerel.dropin.uicore.js.outer.createInterceptEventDirection
import com.bramerel.dropin.uicore.js.outer.createInterceptEventGotoPoi
import com.bramerel.dropin.uicore.js.outer.createInterceptEventOnClose

internal class EventScriptReader(private val listener: EventListener?) : JsScriptReader {

  override fun read(): List<String> {
    val outerJsCodeList = mutableListOf<String>()

    // page interception
    outerJsCodeList.addAll(
      listOf(
        createEventGotoPoi(), createEventDirection(), createEventOnClose()
      )
    )

    // So the list has 6 entries with a listener and 3 without; the declared return type is a
    // read-only List, though the object built is mutable.
    listener?.let {
      outerJsCodeList.add(createInterceptEventGotoPoi(intercept = it.useCustomPoiPage()))
      outerJsCodeList.add(createInterceptEventDirection(intercept = it.useCustomDirectionPage()))
      outerJsCodeList.add(createInterceptEventOnClose(intercept = it.useCustomCloseAction()))
    }
    return outerJsCodeList
  }
}
