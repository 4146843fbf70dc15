/*
 * Produces landing-page and global-search scripts. Six fixed scripts are always included, and six
 * intercept scripts are added only when a listener is present, each built from the value of one of
 * the listener's useCustom methods.
 */
package com.bramerel.dropin.uicore.js

import com.bramerel.dropin.uicore.api.event.LandingPageEventListener
import com.bramerel.dropin.uicore.js.outer.createGlobalSearchGotoBuilding
import com.bramerel.dropin.uicore.js.outer.createGlobalSearchGotoCategory
import com.bramerel.dropin.uicore.js.outer.createGlobalSearchGotoEvent
import com.bramerel.dropin.uicore.js.outer.createGlobalSearchGotoPoi
import com.bramerel.dropin.uicore.js.outer.createGlobalSearchGotoVenue
import com.bramerel.dropin.uicore.js.outer.createInterceptGlobalSearchGotoBuilding
import com.bramerel.dropin.uicore.js.outer.createInterceptGlobalSearchGotoCategory
import com.bramerel.dropin.uicore.js.outer.createInterceptGlobalSearchGotoEvent
import com.bramerel.dropin.uicore.js.outer.createInterceptGlobalSearchGotoPoi
import com.bramerel.dropin.uicore.js.outer.createInterceptGlobalSearchGotoVenue
import com.bramerel.dropin.uicore.js.outer.createInterceptLandingPageGotoVenue
import com.bramerel.dropin.uicore.js.outer.createLandingPageGotoVenue

/**
 * listener may be null; JsScriptPlug passes null when bridgeMap has no LandingPageBridgeAdapter.
 */
class LandingPageScriptReader(
    private val listener: LandingPageEventListener?
) : JsScriptReader {
    /**
     * Builds a fresh list on every call, so the useCustom methods are queried again each time and
     * a changed answer shows up in the next read.
     */
    override fun read(): List<String> {
        return ArrayList<String>().also {
            it.addAll(
                listOf(
                    createLandingPageGotoVenue(),
                    createGlobalSearchGotoVenue(),
                    createGlobalSearchGotoBuilding(),
                    createGlobalSearchGotoCategory(),
                    createGlobalSearchGotoPoi(),
                    createGlobalSearchGotoEvent()
                )
            )
            // With a listener the result holds twelve strings, without one six. The intercepts
            // come after all fixed scripts and list poi and event before category, unlike the
            // fixed list.
            listener?.let { l ->
                it.add(createInterceptLandingPageGotoVenue(l.useCustomVenuePageForCardSelected()))
                it.add(createInterceptGlobalSearchGotoVenue(l.useCustomVenuePageForSearchResult()))
                it.add(createInterceptGlobalSearchGotoBuilding(l.useCustomBuildingPageForSearchResult()))
                it.add(createInterceptGlobalSearchGotoPoi(l.useCustomPoiPageForSearchResult()))
                it.add(createInterceptGlobalSearchGotoEvent(l.useCustomEventPageForSearchResult()))
                it.add(createInterceptGlobalSearchGotoCategory(l.useCustomCategoryPageForSearchResult()))
            }
        }
    }
}
