/*
 * Collects script strings from seventeen readers and hands them out as two flat lists. The
 * constructor takes an optional listener out of bridgeMap for ten readers, passes diConfig to the
 * advance reader, and builds the other six with no arguments. afterInject gathers fifteen readers'
 * output and preInject the remaining two, so each reader feeds exactly one list. Both methods call
 * read() again on every call and drop empty strings after flattening.
 */
package com.bramerel.dropin.uicore.js

import com.bramerel.dropin.uicore.js.adapter.BridgeMapAdapter
import com.bramerel.dropin.uicore.js.adapter.BuildingBridgeAdapter
import com.bramerel.dropin.uicore.js.adapter.CategorySearchBridgeAdapter
import com.bramerel.dropin.uicore.js.adapter.EventBridgeAdapter
import com.bramerel.dropin.uicore.js.adapter.KeywordSearchBridgeAdapter
import com.bramerel.dropin.uicore.js.adapter.LandingPageBridgeAdapter
import com.bramerel.dropin.uicore.js.adapter.MapBridgeAdapter
import com.bramerel.dropin.uicore.js.adapter.NavigationBridgeAdapter
import com.bramerel.dropin.uicore.js.adapter.PoiBridgeAdapter
import com.bramerel.dropin.uicore.js.adapter.RoutePlanningBridgeAdapter
import com.bramerel.dropin.uicore.js.adapter.VenueBridgeAdapter

/**
 * bridgeMap is keyed by adapter class names written as string literals. A missing key gives a null
 * listener, but a key mapped to an adapter of another type makes the cast throw ClassCastException
 * during construction.
 */
class JsScriptPlug(diConfig: String, bridgeMap: Map<String, BridgeMapAdapter>) {
    private val landingPageScriptReader: JsScriptReader
    private val venueScriptReader: JsScriptReader
    private val buildingScriptReader: JsScriptReader
    private val eventScriptReader: JsScriptReader
    private val poiScriptReader: JsScriptReader
    private val searchScriptReader: JsScriptReader
    private val categoryScriptReader: JsScriptReader
    private val mapScriptReader: JsScriptReader
    private val routePlanningScriptReader: JsScriptReader
    private val navigationScriptReader: JsScriptReader
    private val advanceScriptReader: JsScriptReader
    private val commonScriptReader: JsScriptReader
    private val shareScriptReader: JsScriptReader
    private val toolTipsScriptReader: JsScriptReader
    private val positionScriptReader: JsScriptReader
    private val menuScriptReader: JsScriptReader
    private val metricsReader: JsScriptReader

    init {
        // Each lookup follows one pattern: fetch by name, cast to the nullable adapter type, then
        // read its listener through a safe call. When the adapter is absent, the reader receives
        // null in place of a listener.
        val landingPageEventListener = (bridgeMap["LandingPageBridgeAdapter"] as LandingPageBridgeAdapter?)
            ?.landingPageEventListener
        landingPageScriptReader = LandingPageScriptReader(landingPageEventListener)

        val venueEventListener = (bridgeMap["VenueBridgeAdapter"] as VenueBridgeAdapter?)
            ?.venueEventListener
        venueScriptReader = VenueScriptReader(venueEventListener)

        var buildingEventListener = (bridgeMap["BuildingBridgeAdapter"] as BuildingBridgeAdapter?)
            ?.buildingEventListener
        buildingScriptReader = BuildingScriptReader(buildingEventListener)

        val eventEventListener = (bridgeMap["EventBridgeAdapter"] as EventBridgeAdapter?)
            ?.eventListener
        eventScriptReader = EventScriptReader(eventEventListener)

        val poiEventListener = (bridgeMap["PoiBridgeAdapter"] as PoiBridgeAdapter?)
            ?.poiEventListener
        poiScriptReader = PoiScriptReader(poiEventListener)

        val keywordSearchEventListener = (bridgeMap["KeywordSearchBridgeAdapter"] as KeywordSearchBridgeAdapter?)
            ?.keywordSearchEventListener
        searchScriptReader = SearchScriptReader(keywordSearchEventListener)

        val categorySearchEventListener = (bridgeMap["CategorySearchBridgeAdapter"] as CategorySearchBridgeAdapter?)
            ?.categorySearchEventListener
        categoryScriptReader = CategoryScriptReader(categorySearchEventListener)

        val mapEventListener = (bridgeMap["MapBridgeAdapter"] as MapBridgeAdapter?)
            ?.mapEventListener
        mapScriptReader = MapScriptReader(mapEventListener)

        val routePlanningEventListener = (bridgeMap["RoutePlanningBridgeAdapter"] as RoutePlanningBridgeAdapter?)
            ?.routePlanningEventListener
        routePlanningScriptReader = RoutePlanningScriptReader(routePlanningEventListener)

        val navigationEventListener = (bridgeMap["NavigationBridgeAdapter"] as NavigationBridgeAdapter?)
            ?.navigationEventListener
        navigationScriptReader = NavigationScriptReader(navigationEventListener)
        // Only the advance reader is given diConfig. The six readers built after it take no
        // constructor arguments and do not depend on bridgeMap.
        advanceScriptReader = AdvanceScriptReader(diConfig)
        commonScriptReader = CommonScriptReader()
        shareScriptReader = ShareScriptReader()
        toolTipsScriptReader = ToolTipsScriptReader()
        positionScriptReader = PositionScriptReader()
        menuScriptReader = MenuScriptReader()
        metricsReader = MetricsReader()
    }

    /**
     * Returns the output of fifteen readers in the listed order, tooltips first and common last,
     * and flatten keeps the order inside each reader's list. For example, if one reader returned
     * ["a", ""] and the next ["b"], the result would be ["a", "b"].
     */
    fun afterInject(): List<String> {
        return listOf(
            toolTipsScriptReader.read(),
            landingPageScriptReader.read(),
            venueScriptReader.read(),
            buildingScriptReader.read(),
            eventScriptReader.read(),
            poiScriptReader.read(),
            searchScriptReader.read(),
            categoryScriptReader.read(),
            mapScriptReader.read(),
            routePlanningScriptReader.read(),
            navigationScriptReader.read(),
            menuScriptReader.read(),
            metricsReader.read(),
            shareScriptReader.read(),
            commonScriptReader.read()
        ).flatten().filter {
            // 过滤掉空的数据
            it.isNotEmpty()
        }
    }

    /**
     * Returns the advance scripts followed by the position scripts, with empty strings removed.
     * These two readers appear nowhere in afterInject, so calling both methods yields each
     * reader's output once.
     */
    fun preInject(): List<String> {
        return listOf(
            advanceScriptReader.read(),
            positionScriptReader.read(),
        ).flatten().filter {
            // 过滤掉空的数据
            it.isNotEmpty()
        }
    }
}
