/*
 * Builds the category search result page's JS script list: two fixed scripts, then two intercept
 * scripts only when a listener is present, with each flag taken from that listener. A fresh
 * mutable list is returned per call.
 */
package com.bramerel.dropin.uicore.js

import com.bramerel.dropin.uicore.api.event.CategorySearchEventListener
import com.bramerel.dropin.uicore.event.base.InterceptableCloseActionListener
import com.bramerel.dropin.uicore.js.outer.createCategorySearchGotoPoi
import com.bramerel.dropin.uicore.js.outer.createCategorySearchOnClose
import com.bramerel.dropin.uicore.js.outer.createInterceptCategorySearchGotoPoi
import com.bramerel.dropin.uicore.js.outer.createInterceptCategorySearchOnClose

/** Category search result page related JS scripts. */
internal class CategoryScriptReader(private val listener: CategorySearchEventListener?) :
    JsScriptReader {

  override fun read(): MutableList<String> {
    val jsCodeList = mutableListOf<String>()

    // page interception
    jsCodeList.addAll(listOf(createCategorySearchGotoPoi(), createCategorySearchOnClose()))

    // With a listener the list has 4 entries. The intercept pair is added close first, then poi,
    // the reverse of the fixed pair above.
    listener?.let {
      jsCodeList.add(createInterceptCategorySearchOnClose(intercept = it.useCustomCloseAction()))
      jsCodeList.add(createInterceptCategorySearchGotoPoi(intercept = it.useCustomPoiPage()))
    }

    return jsCodeList
  }
}
