/*
 * Builds the list of venue-page script snippets that read hands out. Six base snippets are always
 * added. When a listener is given, five intercept snippets follow, each built from one of the
 * listener's useCustom answers, so the list has 6 entries without a listener and 11 with one. The
 * event snippet has no intercept counterpart.
 */
package com.bramerel.dropin.uicore.js

import com.bramerel.dropin.uicore.api.event.VenueEventListener
import com.bramerel.dropin.uicore.js.outer.createInterceptVenueGotoBuilding
import com.bramerel.dropin.uicore.js.outer.createInterceptVenueGotoCategory
import com.bramerel.dropin.uicore.js.outer.createInterceptVenueGotoKeywordSearch
import com.bramerel.dropin.uicore.js.outer.createInterceptVenueGotoPoi
import com.bramerel.dropin.uicore.js.outer.createInterceptVenueOnClose
import com.bramerel.dropin.uicore.js.outer.createVenueGotoBuilding
import com.bramerel.dropin.uicore.js.outer.createVenueGotoCategory
import com.bramerel.dropin.uicore.js.outer.createVenueGotoEvent
import com.bramerel.dropin.uicore.js.outer.createVenueGotoKeywordSearch
import com.bramerel.dropin.uicore.js.outer.createVenueGotoPoi
import com.bramerel.dropin.uicore.js.outer.createVenueOnClose

/**
 * 读取Venue相关的js片段
 */
internal class VenueScriptReader(
    private val listener: VenueEventListener?
) : JsScriptReader {

    override fun read(): List<String> {
        // A new list is built on each call, so the listener's answers are read again every time
        // read runs.
        return mutableListOf<String>().also {
            it += listOf(
                createVenueGotoBuilding(),
                createVenueGotoKeywordSearch(),
                createVenueGotoCategory(),
                createVenueGotoPoi(),
                createVenueGotoEvent(),
                createVenueOnClose()
            )
            // A null listener skips every intercept snippet rather than building them with default
            // values.
            listener?.let { listener ->
                it += createInterceptVenueGotoBuilding(listener.useCustomBuildingPage())
                it += createInterceptVenueGotoPoi(listener.useCustomPoiPage())
                it += createInterceptVenueGotoCategory(listener.useCustomCategoryPage())
                it += createInterceptVenueGotoKeywordSearch(listener.useCustomKeywordSearch())
                it += createInterceptVenueOnClose(listener.useCustomCloseAction())
            }
        }
    }
}
