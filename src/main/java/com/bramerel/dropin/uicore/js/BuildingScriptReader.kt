/*
 * Supplies the building page's JS scripts as a list of strings. read always starts with six fixed
 * scripts, then, only when a listener was given, appends five intercept scripts whose intercept
 * flag comes from that listener's useCustom answers. Each call builds a new mutable list, so a
 * caller may add to it without affecting later calls.
 */
package com.bramerel.dropin.uicore.js

import com.bramerel.dropin.uicore.api.event.BuildingEventListener
import com.bramerel.dropin.uicore.event.base.CategoryInteractionListener
import com.bramerel.dropin.uicore.js.outer.createBuildingDirection
import com.bramerel.dropin.uicore.js.outer.createBuildingGotoCategory
import com.bramerel.dropin.uicore.js.outer.createBuildingGotoEvent
import com.bramerel.dropin.uicore.js.outer.createBuildingGotoKeywordSearch
import com.bramerel.dropin.uicore.js.outer.createBuildingGotoPoi
import com.bramerel.dropin.uicore.js.outer.createBuildingOnClose
import com.bramerel.dropin.uicore.js.outer.createInterceptBuildingDirection
import com.bramerel.dropin.uicore.js.outer.createInterceptBuildingGotoCategory
import com.bramerel.dropin.uicore.js.outer.createInterceptBuildingGotoKeywordSearch
import com.bramerel.dropin.uicore.js.outer.createInterceptBuildingGotoPoi
import com.bramerel.dropin.uicore.js.outer.createInterceptBuildingOnClose

/** Building page related JS scripts. */
internal class BuildingScriptReader(private val listener: BuildingEventListener?) :
    JsScriptReader {

  override fun read(): MutableList<String> {
    val outerJsCodeList = mutableListOf<String>()

    // page interception
    outerJsCodeList.addAll(
        listOf(
            createBuildingGotoKeywordSearch(),
            createBuildingGotoCategory(),
            createBuildingGotoPoi(),
            createBuildingGotoEvent(),
            createBuildingDirection(),
            createBuildingOnClose()))

    // With a listener the list holds 11 entries (6 + 5); without one it holds just the 6 fixed
    // ones. The listener is asked on every read call, so a changed answer shows up in the next
    // list.
    listener?.let {
      outerJsCodeList.add(
          createInterceptBuildingGotoCategory(intercept = it.useCustomCategoryPage()))
      // Reads listener directly instead of it; both refer to the same non-null object here, since
      // listener is a val.
      outerJsCodeList.add(
          createInterceptBuildingGotoKeywordSearch(intercept = listener.useCustomKeywordSearch()))
      outerJsCodeList.add(createInterceptBuildingGotoPoi(intercept = it.useCustomPoiPage()))
      outerJsCodeList.add(
          createInterceptBuildingDirection(intercept = it.useCustomDirectionPage()))
      outerJsCodeList.add(createInterceptBuildingOnClose(intercept = it.useCustomCloseAction()))
    }

    return outerJsCodeList
  }
}
