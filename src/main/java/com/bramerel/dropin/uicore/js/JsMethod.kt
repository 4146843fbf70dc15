/*
 * Groups fixed method-name strings by page, as read-only properties on singleton data objects that
 * share one sealed interface. Each object supplies a page label. Click names are built from that
 * label by the shared formatClickMethod template, and every other name is a literal string. Each
 * property is a getter with no backing field, so every read rebuilds its string, the objects hold
 * no state, and no call order is needed. Because the interface is sealed, a when over JsMethod can
 * cover every object without an else branch.
 */
package com.bramerel.dropin.uicore.js

sealed interface JsMethod {

    /**
     * The label placed after "On" in names built by formatClickMethod. Objects whose names are all
     * literals still define it, because the interface requires it.
     */
    val page: String

    /**
     * Returns "click" + point + "On" + label. The label is otherPage, or page when otherPage is
     * null or empty. For example, point "Poi" with no otherPage on EventBridge gives
     * "clickPoiOnEventPage". point is inserted as given, so its capitalization carries into the
     * result.
     */
    fun formatClickMethod(point: String, otherPage: String? = null): String {
        return if (otherPage.isNullOrEmpty()) "click${point}On$page"
        else "click${point}On$otherPage"
    }

    /**
     * Every name here is a literal, so page is never used to build any of them.
     */
    data object ContextBridge : JsMethod {
        override val page: String
            get() = "Context"
        val emailClickMethodName: String
            get() = "emailClick"
        val phoneNumberClickMethodName: String
            get() = "telephoneClick"
        val urlClickMethodName: String
            get() = "urlClick"
        val tokenInjectMethodName: String
            get() = "injectTokenToWeb"
    }

    /**
     * Holds a single literal name, and formatClickMethod is never called on this object.
     */
    data object MetricsBridge : JsMethod {
        override val page: String
            get() = ""
        val nativeDataTrackingMethodName: String
            get() = "nativeDataTracking"
    }

    /**
     * With page "Map", the template yields names such as "clickBuildingOnMap" and "clickPoiOnMap".
     */
    data object MapBridge : JsMethod {
        override val page: String
            get() = "Map"
        val buildingClickMethodName: String
            get() = formatClickMethod("Building")
        val locationClickMethodName: String
            get() = formatClickMethod("Location")
        val eventClickMethodName: String
            get() = formatClickMethod("Event")
        val venueClickMethodName: String
            get() = formatClickMethod("Venue")
        val poiClickMethodName: String
            get() = formatClickMethod("Poi")
    }

    /**
     * page is "Location", but every share name is a literal that does not include it, so changing
     * page leaves these names unchanged.
     */
    data object ShareBridge : JsMethod {
        override val page: String
            get() = "Location"
        val eventShareMethodName: String
            get() = "shareEventClick"
        val locationShareMethodName: String
            get() = "shareLocationClick"
        val buildingShareMethodName: String
            get() = "shareBuildingClick"
        val venueShareMethodName: String
            get() = "shareVenueClick"
        val poiShareMethodName: String
            get() = "sharePoiClick"
    }

    /**
     * The two click names come from the template, such as "clickDirectionOnPoiPage".
     * closePageMethodName is a literal that does not follow the template.
     */
    data object PoiBridge : JsMethod {
        override val page: String
            get() = "PoiPage"
        val directionClickMethodName: String
            get() = formatClickMethod("Direction")
        val eventClickMethodName: String
            get() = formatClickMethod("Event")
        val closePageMethodName: String
            get() = "closePoiPage"
    }

    data object EventBridge : JsMethod {
        override val page: String
            get() = "EventPage"
        val directionClickMethodName: String
            get() = formatClickMethod("Direction")
        val poiClickMethodName: String
            get() = formatClickMethod("Poi")
        val closePageMethodName: String
            get() = "closeEventPage"
    }

    /**
     * The page label "VenuePage" makes keywordSearchClickMethodName
     * "clickKeywordSearchOnVenuePage".
     */
    data object VenueBridge : JsMethod {
        override val page: String
            get() = "VenuePage"
        val buildingClickMethodName: String
            get() = formatClickMethod("Building")
        val eventClickMethodName: String
            get() = formatClickMethod("Event")
        val categoryClickMethodName: String
            get() = formatClickMethod("Category")
        val poiClickMethodName: String
            get() = formatClickMethod("Poi")
        val closePageMethodName: String
            get() = "closeVenuePage"
        val keywordSearchClickMethodName: String
            get() = formatClickMethod("KeywordSearch")
    }

    /**
     * Uses the same point names as VenueBridge. Only the page label separates
     * "clickCategoryOnBuildingPage" from "clickCategoryOnVenuePage".
     */
    data object BuildingBridge : JsMethod {
        override val page: String
            get() = "BuildingPage"
        val poiClickMethodName: String
            get() = formatClickMethod("Poi")
        val eventClickMethodName: String
            get() = formatClickMethod("Event")
        val categoryClickMethodName: String
            get() = formatClickMethod("Category")
        val directionClickMethodName: String
            get() = formatClickMethod("Direction")
        val keywordSearchClickMethodName: String
            get() = formatClickMethod("KeywordSearch")
        val closePageMethodName: String
            get() = "closeBuildingPage"
    }

    data object CategorySearchBridge : JsMethod {
        override val page: String
            get() = "CategorySearch"
        val poiClickMethodName: String
            get() = formatClickMethod("Poi")
        val closePageMethodName: String
            get() = "closeCategoryPage"
    }

    /**
     * This name has the template's shape but is a literal. The template with page "Menu" would
     * give "clickCloseOnMenu" instead, so this name stays fixed even if page changes.
     */
    data object MenuBridge : JsMethod {
        override val page: String
            get() = "Menu"
        val closeMenuPageMethodName: String
            get() = "clickCloseOnMenuPage"
    }

    data object ToolTipsBridge : JsMethod {
        override val page: String
            get() = "ToolTips"
        val toolTipsDoneMethodName: String
            get() = "toolTipsDone"
    }

    data object NavigationBridge : JsMethod {
        override val page: String
            get() = "Navigation"
        val navigationStartMethodName : String
            get() = "navigationStart"
        val navigationEndMethodName : String
            get() = "navigationEnd"
        val closePageMethodName: String
            get() = "closeNavigationPage"
    }

    /**
     * Most names pass "GlobalSearch" as otherPage, giving names such as
     * "clickVenueOnGlobalSearch". Only venueCardClickMethodName uses the page label, giving
     * "clickVenueOnLandingPage", which keeps the two venue names distinct.
     */
    data object LandingPageBridge : JsMethod {
        override val page: String
            get() = "LandingPage"
        val venueClickMethodName: String
            get() = formatClickMethod("Venue", "GlobalSearch")
        val venueCardClickMethodName: String
            get() = formatClickMethod("Venue")
        val buildingClickMethodName: String
            get() = formatClickMethod("Building", "GlobalSearch")
        val eventClickMethodName: String
            get() = formatClickMethod("Event", "GlobalSearch")
        val poiClickMethodName: String
            get() = formatClickMethod("Poi", "GlobalSearch")
        val categoryClickMethodName: String
            get() = formatClickMethod("Category", "GlobalSearch")
    }

    /**
     * Page "KeywordSearch" gives names such as "clickPoiOnKeywordSearch". On VenueBridge and
     * BuildingBridge, KeywordSearch is the point rather than the page, so their names read
     * "clickKeywordSearchOn…" and cannot collide with these.
     */
    data object KeywordSearchBridge : JsMethod {
        override val page: String
            get() = "KeywordSearch"
        val buildingClickMethodName: String
            get() = formatClickMethod("Building")
        val eventClickMethodName: String
            get() = formatClickMethod("Event")
        val poiClickMethodName: String
            get() = formatClickMethod("Poi")
        val categoryClickMethodName: String
            get() = formatClickMethod("Category")
    }

    data object RoutePlanningBridge : JsMethod {
        override val page: String
            get() = "RoutePlanning"
        val closePageMethodName: String
            get() = "closeRoutePlanningPage"
    }

    /**
     * All five names are literals, and none of them is built from the page "Positioning".
     */
    data object PositioningBridge : JsMethod {
        override val page: String
            get() = "Positioning"
        val requestLogDateListMethodName: String
            get() = "requestLogDateList"

        val uploadLogDatesMethodName: String
            get() = "uploadLogDates"

        val startPositioningMethodName: String
            get() = "startPositioning"

        val stopPositioningMethodName: String
            get() = "stopPositioning"

        val refreshLocationMethodName: String
            get() = "refreshLocation"
    }
}
