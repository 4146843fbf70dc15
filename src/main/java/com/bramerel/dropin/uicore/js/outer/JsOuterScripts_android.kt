/*
 * Builds the JavaScript snippets that link web pages to native handlers on Android. The
 * no-argument create* functions pass a bridge method name, mostly a JsMethod constant, followed by
 * the names of that method's parameters to formatAndroidJsListener. The createIntercept* functions
 * pass a literal name and a Boolean to formatAndroidInterceptJsListener. Callers such as
 * VenuePageInterceptorImpl hand the returned string to IWebView.executeJs. None of the functions
 * keep state, so they may be called in any order and as often as needed.
 */
package com.bramerel.dropin.uicore.js.outer

import com.bramerel.dropin.uicore.js.JsMethod
import com.bramerel.dropin.uicore.js.formatAndroidJsListener
import com.bramerel.dropin.uicore.js.formatAndroidJsConfiguration
import com.bramerel.dropin.uicore.js.createTokenFetchJsCode
import com.bramerel.dropin.uicore.js.formatAndroidInterceptJsListener

/**
 * Every argument after the method name is a parameter name. The building, event and POI direction
 * listeners all pass "directPoint", so the three handlers use one key for the point.
 */
internal fun createBuildingDirection(): String {
    return formatAndroidJsListener(
        JsMethod.BuildingBridge.directionClickMethodName,
        "directPoint"
    )
}

/**
 * The building, global-search, keyword-search and venue category listeners all pass the parameter
 * name "categoryInfo", not an id.
 */
internal fun createBuildingGotoCategory(): String {
    return formatAndroidJsListener(
        JsMethod.BuildingBridge.categoryClickMethodName,
        "categoryInfo"
    )
}

internal fun createBuildingGotoEvent(): String {
    return formatAndroidJsListener(
        JsMethod.BuildingBridge.eventClickMethodName,
        "eventId"
    )
}

/**
 * On the building page the keyword-search listener passes "venueId" as its only parameter name,
 * just as createVenueGotoKeywordSearch does on the venue page.
 */
internal fun createBuildingGotoKeywordSearch(): String {
    return formatAndroidJsListener(
        JsMethod.BuildingBridge.keywordSearchClickMethodName,
        "venueId"
    )
}

internal fun createBuildingGotoPoi(): String {
    return formatAndroidJsListener(
        JsMethod.BuildingBridge.poiClickMethodName,
        "poiId"
    )
}

/**
 * Only the method name is passed, so the close listener is formatted with no parameter names,
 * unlike the click listeners above.
 */
internal fun createBuildingOnClose(): String {
    return formatAndroidJsListener(JsMethod.BuildingBridge.closePageMethodName)
}

/**
 * Share listeners pass two parameter names, the item info followed by "link". They take their
 * method name from JsMethod.ShareBridge rather than from the page's own bridge group.
 */
internal fun createBuildingShareBuilding(): String {
    return formatAndroidJsListener(
        JsMethod.ShareBridge.buildingShareMethodName, "buildingInfo", "link"
    )
}

internal fun createBuildingShareLocation(): String {
    return ""
}

/**
 * The category-search page has only two listeners, a POI click and a close, and both take their
 * names from JsMethod.CategorySearchBridge.
 */
internal fun createCategorySearchGotoPoi(): String {
    return formatAndroidJsListener(
        JsMethod.CategorySearchBridge.poiClickMethodName,
        "poiId"
    )
}

internal fun createCategorySearchOnClose(): String {
    return formatAndroidJsListener(JsMethod.CategorySearchBridge.closePageMethodName)
}

/**
 * The configuration string goes to formatAndroidJsConfiguration unchanged; that function escapes
 * it for the JS string literal.
 */
internal fun createDIConfigBridge(diConfig: String): String {
    return formatAndroidJsConfiguration(diConfig)
}

/**
 * The email, telephone, URL and share-location listeners use literal method names instead of
 * JsMethod constants, so a change to JsMethod does not reach them.
 */
internal fun createEmailBridge(): String {
    return formatAndroidJsListener(
        "emailClick",
        "email"
    )
}

/**
 * The event page has direction, POI, close and share listeners, all named from
 * JsMethod.EventBridge except share, which uses ShareBridge.
 */
internal fun createEventDirection(): String {
    return formatAndroidJsListener(
        JsMethod.EventBridge.directionClickMethodName,
        "directPoint"
    )
}

internal fun createEventGotoPoi(): String {
    return formatAndroidJsListener(
        JsMethod.EventBridge.poiClickMethodName,
        "poiId"
    )
}

internal fun createEventOnClose(): String {
    return formatAndroidJsListener(JsMethod.EventBridge.closePageMethodName)
}

internal fun createEventShareEvent(): String {
    return formatAndroidJsListener(
        JsMethod.ShareBridge.eventShareMethodName, "eventInfo", "link"
    )
}

internal fun createEventShareLocation(): String {
    return ""
}

/**
 * Token fetching leaves all script building to createTokenFetchJsCode and passes it no method or
 * parameter names.
 */
internal fun createFetchTokenFromExternal(): String {
    return createTokenFetchJsCode()
}

/**
 * The global-search listeners take their method names from JsMethod.LandingPageBridge, the same
 * group that createLandingPageGotoVenue uses.
 */
internal fun createGlobalSearchGotoBuilding(): String {
    return formatAndroidJsListener(
        JsMethod.LandingPageBridge.buildingClickMethodName,
        "buildingId"
    )
}

internal fun createGlobalSearchGotoCategory(): String {
    return formatAndroidJsListener(
        JsMethod.LandingPageBridge.categoryClickMethodName,
        "categoryInfo"
    )
}

internal fun createGlobalSearchGotoEvent(): String {
    return formatAndroidJsListener(
        JsMethod.LandingPageBridge.eventClickMethodName,
        "eventId"
    )
}

internal fun createGlobalSearchGotoPoi(): String {
    return formatAndroidJsListener(
        JsMethod.LandingPageBridge.poiClickMethodName,
        "poiId"
    )
}

/**
 * This uses venueClickMethodName, while createLandingPageGotoVenue uses venueCardClickMethodName
 * from the same group, so the two venue listeners are built under different method names.
 */
internal fun createGlobalSearchGotoVenue(): String {
    return formatAndroidJsListener(
        JsMethod.LandingPageBridge.venueClickMethodName,
        "venueId"
    )
}

/**
 * Each intercept builder pairs a literal name with the caller's Boolean. For example,
 * createInterceptBuildingDirection(true) passes "useCustomDirectionPageOnBuildingPage" and true to
 * formatAndroidInterceptJsListener. The goto names follow useCustom, then the target page, then
 * On, then the source page.
 */
internal fun createInterceptBuildingDirection(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomDirectionPageOnBuildingPage", intercept)
}

internal fun createInterceptBuildingGotoCategory(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomCategoryPageOnBuildingPage", intercept)
}

internal fun createInterceptBuildingGotoEvent(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomEventPageOnBuildingPage", intercept)
}

internal fun createInterceptBuildingGotoKeywordSearch(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomKeywordSearchOnBuildingPage", intercept)
}

internal fun createInterceptBuildingGotoPoi(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomPoiPageOnBuildingPage", intercept)
}

/**
 * The close builders follow a shorter pattern, useCustom followed by the page name and Close; here
 * that gives "useCustomBuildingPageClose".
 */
internal fun createInterceptBuildingOnClose(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomBuildingPageClose", intercept)
}

internal fun createInterceptCategorySearchGotoPoi(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomPoiPageOnCategorySearch", intercept)
}

internal fun createInterceptCategorySearchOnClose(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomCategoryPageClose", intercept)
}

internal fun createInterceptEventDirection(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomDirectionPageOnEventPage", intercept)
}

internal fun createInterceptEventGotoPoi(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomPoiPageOnEventPage", intercept)
}

internal fun createInterceptEventOnClose(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomEventPageClose", intercept)
}

/**
 * Global-search names end in OnGlobalSearch, so each target page has one name per source page.
 * "useCustomBuildingPageOnGlobalSearch" and "useCustomBuildingPageOnMap" are switched separately.
 */
internal fun createInterceptGlobalSearchGotoBuilding(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomBuildingPageOnGlobalSearch", intercept)
}

internal fun createInterceptGlobalSearchGotoCategory(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomCategoryPageOnGlobalSearch", intercept)
}

internal fun createInterceptGlobalSearchGotoEvent(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomEventPageOnGlobalSearch", intercept)
}

internal fun createInterceptGlobalSearchGotoPoi(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomPoiPageOnGlobalSearch", intercept)
}

internal fun createInterceptGlobalSearchGotoVenue(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomVenuePageOnGlobalSearch", intercept)
}

internal fun createInterceptKeywordSearchGotoBuilding(intercept: Boolean): String {
    return ""
}

internal fun createInterceptKeywordSearchGotoCategory(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomCategoryPageOnKeywordSearch", intercept)
}

internal fun createInterceptKeywordSearchGotoEvent(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomEventPageOnKeywordSearch", intercept)
}

internal fun createInterceptKeywordSearchGotoPoi(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomPoiPageOnKeywordSearch", intercept)
}

internal fun createInterceptKeywordSearchOnClose(intercept: Boolean): String {
    return ""
}

/**
 * The landing page has a single intercept name, for opening a venue, and it matches the single
 * listener in createLandingPageGotoVenue.
 */
internal fun createInterceptLandingPageGotoVenue(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomVenuePageOnLandingPage", intercept)
}

/**
 * The map builders cover building, event, location, POI and venue, one for each map listener
 * further down.
 */
internal fun createInterceptMapGotoBuilding(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomBuildingPageOnMap", intercept)
}

internal fun createInterceptMapGotoEvent(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomEventPageOnMap", intercept)
}

internal fun createInterceptMapGotoLocation(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomLocationPageOnMap", intercept)
}

internal fun createInterceptMapGotoPoi(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomPoiPageOnMap", intercept)
}

internal fun createInterceptMapGotoVenue(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomVenuePageOnMap", intercept)
}

/**
 * The navigation close name is the only intercept formatted across several lines, but it is built
 * the same way as the others.
 */
internal fun createInterceptNavigationOnClose(intercept: Boolean): String {
    return formatAndroidInterceptJsListener(
        "useCustomNavigationPageClose", intercept
    )
}

/**
 * The POI page has direction, event and close intercepts, and its names end in OnPoiPage or, for
 * close, in PoiPageClose.
 */
internal fun createInterceptPoiDirection(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomDirectionPageOnPoiPage", intercept)
}

internal fun createInterceptPoiGotoEvent(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomEventPageOnPoiPage", intercept)
}

internal fun createInterceptPoiOnClose(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomPoiPageClose", intercept)
}

internal fun createInterceptRoutePlanningOnClose(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomRoutePlanningPageClose", intercept)
}

/**
 * These six venue builders are the ones VenuePageInterceptorImpl calls. It converts a null Boolean
 * to false before the value arrives here.
 */
internal fun createInterceptVenueGotoBuilding(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomBuildingPageOnVenuePage", intercept)
}

internal fun createInterceptVenueGotoCategory(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomCategoryPageOnVenuePage", intercept)
}

internal fun createInterceptVenueGotoEvent(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomEventPageOnVenuePage", intercept)
}

internal fun createInterceptVenueGotoKeywordSearch(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomKeywordSearchOnVenuePage", intercept)
}

internal fun createInterceptVenueGotoPoi(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomPoiPageOnVenuePage", intercept)
}

internal fun createInterceptVenueOnClose(intercept: Boolean): String {
    return formatAndroidInterceptJsListener("useCustomVenuePageClose", intercept)
}

/**
 * The keyword-search listeners take their names from JsMethod.KeywordSearchBridge and use the same
 * parameter names as the map and venue clicks of the same kind.
 */
internal fun createKeywordSearchGotoBuilding(): String {
    return formatAndroidJsListener(
        JsMethod.KeywordSearchBridge.buildingClickMethodName,
        "buildingId"
    )
}

internal fun createKeywordSearchGotoCategory(): String {
    return formatAndroidJsListener(
        JsMethod.KeywordSearchBridge.categoryClickMethodName,
        "categoryInfo"
    )
}

internal fun createKeywordSearchGotoEvent(): String {
    return formatAndroidJsListener(
        JsMethod.KeywordSearchBridge.eventClickMethodName,
        "eventId"
    )
}

internal fun createKeywordSearchGotoPoi(): String {
    return formatAndroidJsListener(
        JsMethod.KeywordSearchBridge.poiClickMethodName,
        "poiId"
    )
}

internal fun createKeywordSearchOnClose(): String {
    return ""
}

internal fun createLandingPageGotoVenue(): String {
    return formatAndroidJsListener(
        JsMethod.LandingPageBridge.venueCardClickMethodName,
        "venueId"
    )
}

internal fun createMapGotoBuilding(): String {
    return formatAndroidJsListener(
        JsMethod.MapBridge.buildingClickMethodName,
        "buildingId"
    )
}

internal fun createMapGotoEvent(): String {
    return formatAndroidJsListener(
        JsMethod.MapBridge.eventClickMethodName,
        "eventId"
    )
}

/**
 * The location click is the only listener that passes the parameter name "location".
 */
internal fun createMapGotoLocation(): String {
    return formatAndroidJsListener(
        JsMethod.MapBridge.locationClickMethodName,
        "location"
    )
}

internal fun createMapGotoPoi(): String {
    return formatAndroidJsListener(
        JsMethod.MapBridge.poiClickMethodName,
        "poiId"
    )
}

internal fun createMapGotoVenue(): String {
    return formatAndroidJsListener(
        JsMethod.MapBridge.venueClickMethodName,
        "venueId"
    )
}

/**
 * The menu listener uses closeMenuPageMethodName rather than closePageMethodName and passes no
 * parameter names.
 */
internal fun createMenuPageOnClose(): String {
    return formatAndroidJsListener(JsMethod.MenuBridge.closeMenuPageMethodName)
}

/**
 * The metrics listener passes a single parameter, "message", with its method name taken from
 * JsMethod.MetricsBridge.
 */
internal fun createMetrics(): String {
    return formatAndroidJsListener(
        JsMethod.MetricsBridge.nativeDataTrackingMethodName,
        "message"
    )
}

/**
 * The navigation start and end listeners, like close, pass only a method name from
 * JsMethod.NavigationBridge.
 */
internal fun createNavigationEnd(): String {
    return formatAndroidJsListener(JsMethod.NavigationBridge.navigationEndMethodName)
}

internal fun createNavigationOnClose(): String {
    return formatAndroidJsListener(JsMethod.NavigationBridge.closePageMethodName)
}

internal fun createNavigationStart(): String {
    return formatAndroidJsListener(JsMethod.NavigationBridge.navigationStartMethodName)
}

/**
 * The POI direction listener shares the "directPoint" parameter name with the building and event
 * direction listeners.
 */
internal fun createPoiDirection(): String {
    return formatAndroidJsListener(
        JsMethod.PoiBridge.directionClickMethodName,
        "directPoint"
    )
}

internal fun createPoiGotoEvent(): String {
    return formatAndroidJsListener(
        JsMethod.PoiBridge.eventClickMethodName,
        "eventId"
    )
}

internal fun createPoiOnClose(): String {
    return formatAndroidJsListener(JsMethod.PoiBridge.closePageMethodName)
}

internal fun createPoiShareLocation(): String {
    return ""
}

/**
 * POI share follows the share pattern: the method name comes from ShareBridge, followed by
 * "poiInfo" and "link".
 */
internal fun createPoiSharePoi(): String {
    return formatAndroidJsListener(JsMethod.ShareBridge.poiShareMethodName, "poiInfo", "link")
}

internal fun createRoutePlanningOnClose(): String {
    return formatAndroidJsListener(JsMethod.RoutePlanningBridge.closePageMethodName)
}


/**
 * Share location uses a literal method name but the same two-parameter shape as the ShareBridge
 * listeners: the shared item, then "link".
 */
internal fun createShareLocation(): String {
    return formatAndroidJsListener(
        "shareLocationClick",
        "shareLocation",
        "link"
    )
}

/**
 * The telephone listener passes the number under the parameter name "phoneNumber".
 */
internal fun createTelephoneBridge(): String {
    return formatAndroidJsListener(
        "telephoneClick",
        "phoneNumber"
    )
}

/**
 * The tooltips-done listener passes only its method name from JsMethod.ToolTipsBridge.
 */
internal fun createToolTipsDone(): String {
    return formatAndroidJsListener(JsMethod.ToolTipsBridge.toolTipsDoneMethodName)
}

internal fun createUrlBridge(): String {
    return formatAndroidJsListener(
        "urlClick",
        "url"
    )
}

/**
 * The venue listeners match the six venue intercept names one for one: building, category, event,
 * keyword search, POI and close.
 */
internal fun createVenueGotoBuilding(): String {
    return formatAndroidJsListener(
        JsMethod.VenueBridge.buildingClickMethodName,
        "buildingId"
    )
}

internal fun createVenueGotoCategory(): String {
    return formatAndroidJsListener(
        JsMethod.VenueBridge.categoryClickMethodName,
        "categoryInfo"
    )
}

internal fun createVenueGotoEvent(): String {
    return formatAndroidJsListener(
        JsMethod.VenueBridge.eventClickMethodName,
        "eventId"
    )
}

internal fun createVenueGotoKeywordSearch(): String {
    return formatAndroidJsListener(
        JsMethod.VenueBridge.keywordSearchClickMethodName,
        "venueId"
    )
}

internal fun createVenueGotoPoi(): String {
    return formatAndroidJsListener(
        JsMethod.VenueBridge.poiClickMethodName,
        "poiId"
    )
}

internal fun createVenueOnClose(): String {
    return formatAndroidJsListener(JsMethod.VenueBridge.closePageMethodName)
}

internal fun createVenueShareLocation(): String {
    return ""
}

/**
 * Venue share uses ShareBridge.venueShareMethodName with the parameter names "venueInfo" and
 * "link", in that order.
 */
internal fun createVenueShareVenue(): String {
    return formatAndroidJsListener(JsMethod.ShareBridge.venueShareMethodName, "venueInfo", "link")
}
