/*
 * Receives calls from JavaScript running in a WebView and turns each one into a keyed message for
 * the native side. Every exposed method picks a Section, names one action from JsMethod, attaches
 * its string arguments under dotted keys, builds the package and hands the package's key-value map
 * to jsEventReceiver. By default that receiver is a JsEventFilter over the bridge adapters passed
 * to the constructor, and apart from it the class keeps no state between calls; refreshTokenSync
 * is the one method that reads and decodes data (the current ID token's claims) before sending.
 * WebView runs JavaScript interface methods on a background thread, so whatever handles the map
 * must not assume it is on the main thread.
 */
package com.bramerel.dropin.uicore.js

import android.webkit.JavascriptInterface
import com.bramerel.dropin.uicore.auth.TokenInfo
import com.bramerel.dropin.uicore.js.adapter.BridgeMapAdapter
import com.bramerel.map.auth.CognitoContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okio.ByteString.Companion.decodeBase64
import org.json.JSONObject

/**
 * The bridge map is used only to build the default receiver and is not stored, so once
 * jsEventReceiver is replaced this class no longer uses the map at all.
 */
class AndroidInterface(bridgeMap: Map<String, BridgeMapAdapter>) : JsEventAgent {

    /**
     * Log tag passed to logv by the methods that trace their calls; some of those messages also
     * repeat the class name in their text.
     */
    private val className = "AndroidInterface"

    /**
     * Declared by JsEventAgent and mutable, so a different receiver can be set after construction;
     * every method reads this property at call time, so a replacement takes effect on the next
     * call from page script.
     */
    override var jsEventReceiver: JsEventReceiver = JsEventFilter(bridgeMap)

    @JavascriptInterface
    fun clickBuildingOnGlobalSearch(buildingId: String) {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.LandingPage)
                .addAction(JsMethod.LandingPageBridge.buildingClickMethodName)
                .addParameter("building.id", buildingId)
                .create()
                .toKVMap()
        )
    }

    /**
     * Same payload shape as the landing-page variant, but routed to Section.KeywordSearch with
     * that section's building-click action, so the two screens are told apart by section rather
     * than by key.
     */
    @JavascriptInterface
    fun clickBuildingOnKeywordSearch(buildingId: String) {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.KeywordSearch)
                .addAction(JsMethod.KeywordSearchBridge.buildingClickMethodName)
                .addParameter("building.id", buildingId)
                .create()
                .toKVMap()
        )
    }

    /**
     * Logs only the method name, not the id, before dispatching to the Map section.
     */
    @JavascriptInterface
    fun clickBuildingOnMap(buildingId: String) {
        "clickBuildingOnMap".logv(className)
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Map)
                .addAction(JsMethod.MapBridge.buildingClickMethodName)
                .addParameter("building.id", buildingId)
                .create()
                .toKVMap()
        )
    }

    /**
     * Unlike the map variant, this log line includes the building id itself.
     */
    @JavascriptInterface
    fun clickBuildingOnVenuePage(buildingId: String) {
        "AndroidInterface clickBuildingOnVenuePage: $buildingId".logv(className)
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Venue)
                .addAction(JsMethod.VenueBridge.buildingClickMethodName)
                .addParameter("building.id", buildingId)
                .create()
                .toKVMap()
        )
    }

    /**
     * Category data arrives as an opaque string under "category.info" and is not parsed here, so
     * its format is a contract between the page script and the handler that the Building section
     * resolves to.
     */
    @JavascriptInterface
    fun clickCategoryOnBuildingPage(categoryInfo: String) {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Building)
                .addAction(JsMethod.BuildingBridge.categoryClickMethodName)
                .addParameter("category.info", categoryInfo)
                .create().toKVMap()
        )
    }

    /**
     * The four category-click methods differ only in Section and action; the parameter key stays
     * "category.info" in all of them.
     */
    @JavascriptInterface
    fun clickCategoryOnGlobalSearch(categoryInfo: String) {
        "clickCategoryOnGlobalSearch: $categoryInfo".logv(className)
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.LandingPage)
                .addAction(JsMethod.LandingPageBridge.categoryClickMethodName)
                .addParameter("category.info", categoryInfo)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun clickCategoryOnKeywordSearch(categoryInfo: String) {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.KeywordSearch)
                .addAction(JsMethod.KeywordSearchBridge.categoryClickMethodName)
                .addParameter("category.info", categoryInfo)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun clickCategoryOnVenuePage(categoryInfo: String) {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Venue)
                .addAction(JsMethod.VenueBridge.categoryClickMethodName)
                .addParameter("category.info", categoryInfo)
                .create().toKVMap()
        )
    }

    /**
     * Methods without arguments still build a package with an action but no parameters, so
     * receivers must cope with a map that holds no parameter entries.
     */
    @JavascriptInterface
    fun clickCloseOnMenuPage() {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Menu)
                .addAction(JsMethod.MenuBridge.closeMenuPageMethodName)
                .create().toKVMap()
        )
    }

    /**
     * Direction keys carry the entity prefix: "building.direct_point" here, with
     * "event.direct_point" and "poi.direct_point" in the next two methods, so a handler must read
     * the key that matches its section.
     */
    @JavascriptInterface
    fun clickDirectionOnBuildingPage(directPoint: String) {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Building)
                .addAction(JsMethod.BuildingBridge.directionClickMethodName)
                .addParameter("building.direct_point", directPoint)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun clickDirectionOnEventPage(directPoint: String) {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Event)
                .addAction(JsMethod.EventBridge.directionClickMethodName)
                .addParameter("event.direct_point", directPoint)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun clickDirectionOnPoiPage(directPoint: String) {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Poi)
                .addAction(JsMethod.PoiBridge.directionClickMethodName)
                .addParameter("poi.direct_point", directPoint)
                .create().toKVMap()
        )
    }

    /**
     * The six event-click methods all use the key "event.id" and differ only in Section and
     * action: Building, LandingPage, KeywordSearch, Map, Poi and Venue.
     */
    @JavascriptInterface
    fun clickEventOnBuildingPage(eventId: String) {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Building)
                .addAction(JsMethod.BuildingBridge.eventClickMethodName)
                .addParameter("event.id", eventId)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun clickEventOnGlobalSearch(eventId: String) {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.LandingPage)
                .addAction(JsMethod.LandingPageBridge.eventClickMethodName)
                .addParameter("event.id", eventId)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun clickEventOnKeywordSearch(eventId: String) {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.KeywordSearch)
                .addAction(JsMethod.KeywordSearchBridge.eventClickMethodName)
                .addParameter("event.id", eventId)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun clickEventOnMap(eventId: String) {
        "clickEventOnMap".logv(className)
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Map)
                .addAction(JsMethod.MapBridge.eventClickMethodName)
                .addParameter("event.id", eventId)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun clickEventOnPoiPage(eventId: String) {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Poi)
                .addAction(JsMethod.PoiBridge.eventClickMethodName)
                .addParameter("event.id", eventId)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun clickEventOnVenuePage(eventId: String) {
        "AndroidInterface clickEventOnVenuePage: $eventId".logv(className)
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Venue)
                .addAction(JsMethod.VenueBridge.eventClickMethodName)
                .addParameter("event.id", eventId)
                .create().toKVMap()
        )
    }

    /**
     * The argument is a venue id, sent under "venue.id" from the Building section with that
     * bridge's keyword-search action.
     */
    @JavascriptInterface
    fun clickKeywordSearchOnBuildingPage(venueId: String) {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Building)
                .addAction(JsMethod.BuildingBridge.keywordSearchClickMethodName)
                .addParameter("venue.id", venueId)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun clickKeywordSearchOnVenuePage(venueId: String) {
        "AndroidInterface clickKeywordSearchOnVenuePage: $venueId".logv(className)
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Venue)
                .addAction(JsMethod.VenueBridge.keywordSearchClickMethodName)
                .addParameter("venue.id", venueId)
                .create().toKVMap()
        )
    }

    /**
     * The location string is forwarded unchanged under "location.info"; it is the only map click
     * that carries location data rather than an entity id.
     */
    @JavascriptInterface
    fun clickLocationOnMap(location: String) {
        "clickLocationOnMap".logv(className)
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Map)
                .addAction(JsMethod.MapBridge.locationClickMethodName)
                .addParameter("location.info", location)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun clickPoiOnBuildingPage(poiId: String) {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Building)
                .addAction(JsMethod.BuildingBridge.poiClickMethodName)
                .addParameter("poi.id", poiId)
                .create().toKVMap()
        )
    }

    /**
     * In this class, category search has a poi click but no building, event or venue click.
     */
    @JavascriptInterface
    fun clickPoiOnCategorySearch(poiId: String) {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.CategorySearch)
                .addAction(JsMethod.CategorySearchBridge.poiClickMethodName)
                .addParameter("poi.id", poiId)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun clickPoiOnEventPage(poiId: String) {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Event)
                .addAction(JsMethod.EventBridge.poiClickMethodName)
                .addParameter("poi.id", poiId)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun clickPoiOnGlobalSearch(poiId: String) {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.LandingPage)
                .addAction(JsMethod.LandingPageBridge.poiClickMethodName)
                .addParameter("poi.id", poiId)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun clickPoiOnKeywordSearch(poiId: String) {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.KeywordSearch)
                .addAction(JsMethod.KeywordSearchBridge.poiClickMethodName)
                .addParameter("poi.id", poiId)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun clickPoiOnMap(poiId: String) {
        "clickPoiOnMap".logv(className)
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Map)
                .addAction(JsMethod.MapBridge.poiClickMethodName)
                .addParameter("poi.id", poiId)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun clickPoiOnVenuePage(poiId: String) {
        "AndroidInterface clickPoiOnVenuePage: $poiId".logv(className)
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Venue)
                .addAction(JsMethod.VenueBridge.poiClickMethodName)
                .addParameter("poi.id", poiId)
                .create().toKVMap()
        )
    }

    /**
     * Two venue clicks share Section.LandingPage: this one uses venueClickMethodName, while
     * clickVenueOnLandingPage uses venueCardClickMethodName, so the receiver tells them apart by
     * action alone.
     */
    @JavascriptInterface
    fun clickVenueOnGlobalSearch(venueId: String) {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.LandingPage)
                .addAction(JsMethod.LandingPageBridge.venueClickMethodName)
                .addParameter("venue.id", venueId)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun clickVenueOnLandingPage(venueId: String) {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.LandingPage)
                .addAction(JsMethod.LandingPageBridge.venueCardClickMethodName)
                .addParameter("venue.id", venueId)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun clickVenueOnMap(venueId: String) {
        "clickVenueOnMap".logv(className)
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Map)
                .addAction(JsMethod.MapBridge.venueClickMethodName)
                .addParameter("venue.id", venueId)
                .create().toKVMap()
        )
    }

    /**
     * Close-page methods send only an action; the Section decides which page is meant, because
     * each bridge object supplies its own closePageMethodName.
     */
    @JavascriptInterface
    fun closeBuildingPage() {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Building)
                .addAction(JsMethod.BuildingBridge.closePageMethodName)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun closeCategoryPage() {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.CategorySearch)
                .addAction(JsMethod.CategorySearchBridge.closePageMethodName)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun closeEventPage() {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Event)
                .addAction(JsMethod.EventBridge.closePageMethodName)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun closeNavigationPage() {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Navigation)
                .addAction(JsMethod.NavigationBridge.closePageMethodName)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun closePoiPage() {
        "closePoiPage".logv(className)
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Poi)
                .addAction(JsMethod.PoiBridge.closePageMethodName)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun closeRoutePlanningPage() {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.RoutePlanning)
                .addAction(JsMethod.RoutePlanningBridge.closePageMethodName)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun closeVenuePage() {
        "AndroidInterface closeVenuePage".logv(className)
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Venue)
                .addAction(JsMethod.VenueBridge.closePageMethodName)
                .create().toKVMap()
        )
    }

    /**
     * Email, telephone and URL clicks all go to Section.Context with keys under the "context."
     * prefix; the values are forwarded exactly as the page sent them.
     */
    @JavascriptInterface
    fun emailClick(email: String) {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Context)
                .addAction(JsMethod.ContextBridge.emailClickMethodName)
                .addParameter("context.email", email)
                .create().toKVMap()
        )
    }

    /**
     * Tracking messages are forwarded as one opaque string to the Metrics section; nothing here
     * batches, parses or drops them.
     */
    @JavascriptInterface
    fun nativeDataTracking(message: String) {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Metrics)
                .addAction(JsMethod.MetricsBridge.nativeDataTrackingMethodName)
                .addParameter("data_tracking.message", message)
                .create().toKVMap()
        )
    }

    /**
     * navigationEnd and navigationStart share Section.Navigation with closeNavigationPage and
     * differ only by action; any ordering between them is whatever order page script calls them
     * in.
     */
    @JavascriptInterface
    fun navigationEnd() {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Navigation)
                .addAction(JsMethod.NavigationBridge.navigationEndMethodName)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun navigationStart() {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Navigation)
                .addAction(JsMethod.NavigationBridge.navigationStartMethodName)
                .create().toKVMap()
        )
    }

    /**
     * Refresh, start, stop and the log-date calls all go to Section.Positioning; this class keeps
     * no positioning state, so repeated start or stop calls each produce a separate message.
     */
    @JavascriptInterface
    fun refreshLocation() {
        "AndroidInterface refreshLocation".logv(className)
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Positioning)
                .addAction(JsMethod.PositioningBridge.refreshLocationMethodName)
                .create().toKVMap()
        )
    }

    /**
     * Reads the current ID token, extracts the expiry and identifier claims from it, and injects
     * them back to the page as a serialized TokenInfo through the Context section. Each parsing
     * step is wrapped in runCatching, so a malformed token does not throw into the WebView: expiry
     * falls back to Long.MAX_VALUE and the identifier to CognitoContext's own value, while the raw
     * token is still sent.
     */
    @JavascriptInterface
    fun refreshTokenSync() {
        // Fetched at call time, so each call reflects whatever token CognitoContext currently
        // returns.
        val token = CognitoContext.getIdToken()
        // JWT payload is the second dot-separated part
        val payload = runCatching {
            // A token without a dot throws IndexOutOfBoundsException and a non-JSON payload throws
            // JSONException; both end as a null payload. decodeBase64 returns null for text it
            // cannot decode, which also flows to null through the safe calls. okio accepts both
            // the standard and URL-safe Base64 alphabets.
            token.split(".")[1].decodeBase64()?.utf8()
                ?.let { p -> JSONObject(p) }
        }.getOrNull()
        // The claim is read as seconds and turned into milliseconds by appending three zeros as
        // text; for example, exp 1234 becomes "1234000", which parses to 1234000.
        val expire = runCatching {
            payload?.let {
                // getLong throws when the claim is missing or non-numeric, and toLong throws if
                // the suffixed text no longer fits in a Long; both are caught. A null payload
                // makes let return null, so it takes the same fallback.
                val exp = it.getLong("exp")
                "$exp${"000"}".toLong()
            }
        }.getOrNull() ?: Long.MAX_VALUE // if parse failed -> no expire
        // A missing "identifier" claim makes getString throw, and a null payload yields null; in
        // either case the value comes from CognitoContext.getIdentifier() instead.
        val identifier = runCatching {
            payload?.getString("identifier")
        }.getOrNull() ?: CognitoContext.getIdentifier()

        // The raw token is kept alongside the decoded fields, so the page receives it even when
        // both fallbacks were used.
        val tokenInfo = TokenInfo(token, identifier, expire)
        // TokenInfo is encoded with the default Json configuration, and the resulting JSON string
        // is what the Context handler receives under "context.token".
        jsEventReceiver.onReceive(
            JsMessagePackage
                .Builder(Section.Context)
                .addAction(JsMethod.ContextBridge.tokenInjectMethodName)
                .addParameter("context.token", Json.encodeToString(tokenInfo))
                .create()
                .toKVMap()
        )
    }

    @JavascriptInterface
    fun requestLogDateList() {
        "AndroidInterface requestLogDateList".logv(className)
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Positioning)
                .addAction(JsMethod.PositioningBridge.requestLogDateListMethodName)
                .create().toKVMap()
        )
    }

    /**
     * Share methods send two parameters: the entity info under its own key and the link under the
     * common key "share.link"; both values are also written to the verbose log in full.
     */
    @JavascriptInterface
    fun shareBuildingClick(buildingInfo: String, link: String) {
        "shareBuilding: $buildingInfo, $link".logv(className)
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Share)
                .addAction(JsMethod.ShareBridge.buildingShareMethodName)
                .addParameter("building.info", buildingInfo)
                .addParameter("share.link", link)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun shareEventClick(eventInfo: String, link: String) {
        "shareEvent: $eventInfo, $link".logv(className)
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Share)
                .addAction(JsMethod.ShareBridge.eventShareMethodName)
                .addParameter("event.info", eventInfo)
                .addParameter("share.link", link)
                .create().toKVMap()
        )
    }

    /**
     * The location key here is "share.location.info", not the "location.info" used by
     * clickLocationOnMap, so handlers for these two actions read different keys.
     */
    @JavascriptInterface
    fun shareLocationClick(shareLocation: String, link: String) {
        "shareLocation: $shareLocation, $link".logv(className)
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Share)
                .addAction(JsMethod.ShareBridge.locationShareMethodName)
                .addParameter("share.location.info", shareLocation)
                .addParameter("share.link", link)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun sharePoiClick(poiInfo: String, link: String) {
        "sharePoi: $poiInfo, $link".logv(className)
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Share)
                .addAction(JsMethod.ShareBridge.poiShareMethodName)
                .addParameter("poi.info", poiInfo)
                .addParameter("share.link", link)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun shareVenueClick(venueInfo: String, link: String) {
        "shareVenue: $venueInfo, $link".logv(className)
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Share)
                .addAction(JsMethod.ShareBridge.venueShareMethodName)
                .addParameter("venue.info", venueInfo)
                .addParameter("share.link", link)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun startPositioning() {
        "AndroidInterface startPositioning".logv(className)
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Positioning)
                .addAction(JsMethod.PositioningBridge.startPositioningMethodName)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun stopPositioning() {
        "AndroidInterface stopPositioning".logv(className)
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Positioning)
                .addAction(JsMethod.PositioningBridge.stopPositioningMethodName)
                .create().toKVMap()
        )
    }

    @JavascriptInterface
    fun telephoneClick(phoneNumber: String) {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Context)
                .addAction(JsMethod.ContextBridge.phoneNumberClickMethodName)
                .addParameter("context.phone_number", phoneNumber)
                .create().toKVMap()
        )
    }

    /**
     * The only method that targets Section.ToolTips; it sends an action and no parameters.
     */
    @JavascriptInterface
    fun toolTipsDone() {
        "AndroidInterface toolTipsDone".logv(className)
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.ToolTips)
                .addAction(JsMethod.ToolTipsBridge.toolTipsDoneMethodName)
                .create().toKVMap()
        )
    }

    /**
     * The log-date string is forwarded as-is under "position.pre_upload_logs"; requestLogDateList
     * is the parameterless call in the same section.
     */
    @JavascriptInterface
    fun uploadLogDates(logDates: String) {
        "AndroidInterface uploadLogDates".logv(className)
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Positioning)
                .addAction(JsMethod.PositioningBridge.uploadLogDatesMethodName)
                .addParameter("position.pre_upload_logs", logDates)
                .create().toKVMap()
        )
    }

    /**
     * The URL string is passed to the Context section unchanged; no checks on it happen here.
     */
    @JavascriptInterface
    fun urlClick(url: String) {
        jsEventReceiver.onReceive(
            JsMessagePackage.Builder(Section.Context)
                .addAction(JsMethod.ContextBridge.urlClickMethodName)
                .addParameter("context.url", url)
                .create().toKVMap()
        )
    }
}
