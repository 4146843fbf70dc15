/*
 * Checks the drop-in's rules end to end under Robolectric: config validation, the JSON config sent
 * to the page, the language choice, route URLs, the positioning restart timer, link handling in
 * the web view client, and the bridge from page calls to listeners. Web view tests build a
 * DropInPage, which needs the ScriptRecordingWebView shadow registered on the class. Listener
 * tests install recorder proxies that write each callback into one shared list. That list is
 * cleared before each page call and compared after it. Timed behaviour is driven by advancing the
 * paused main looper rather than waiting.
 */
package com.bramerel.dropin.uicore

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import com.bramerel.dropin.uicore.api.DIConfig
import com.bramerel.dropin.uicore.api.DIConfigBuilder
import com.bramerel.dropin.uicore.api.DefaultKeys
import com.bramerel.dropin.uicore.api.FilterChipsConfig
import com.bramerel.dropin.uicore.api.Language
import com.bramerel.dropin.uicore.api.MenuConfig
import com.bramerel.dropin.uicore.api.NavigationMode
import com.bramerel.dropin.uicore.api.PublicTransportMode
import com.bramerel.dropin.uicore.api.SearchEventType
import com.bramerel.dropin.uicore.api.SearchRange
import com.bramerel.dropin.uicore.api.ToolTipsConfig
import com.bramerel.dropin.uicore.api.VenueAnchorPoiConfig
import com.bramerel.dropin.uicore.api.event.BuildingEventListener
import com.bramerel.dropin.uicore.api.event.ToolTipsListener
import com.bramerel.dropin.uicore.api.event.RoutePlanningEventListener
import com.bramerel.dropin.uicore.api.event.PoiEventListener
import com.bramerel.dropin.uicore.api.event.NavigationEventListener
import com.bramerel.dropin.uicore.api.event.MenuEventListener
import com.bramerel.dropin.uicore.api.event.KeywordSearchEventListener
import com.bramerel.dropin.uicore.api.event.EventListener
import com.bramerel.dropin.uicore.api.event.CategorySearchEventListener
import com.bramerel.dropin.uicore.api.event.LandingPageEventListener
import com.bramerel.dropin.uicore.api.event.MapEventListener
import com.bramerel.dropin.uicore.api.event.ShareEventListener
import com.bramerel.dropin.uicore.api.event.VenueEventListener
import com.bramerel.dropin.uicore.api.metrics.DataTrackingListener
import com.bramerel.dropin.uicore.api.model.StringsWithLanguage
import com.bramerel.dropin.uicore.js.AndroidInterface
import com.bramerel.dropin.uicore.model.CurrentLocationStartPoint
import com.bramerel.dropin.uicore.model.GeoDestinationPoint
import com.bramerel.dropin.uicore.model.GeoStartPoint
import com.bramerel.dropin.uicore.model.PoiDestinationPoint
import com.bramerel.dropin.uicore.model.toInternalConfig
import com.bramerel.dropin.uicore.model.toJson
import com.bramerel.dropin.uicore.navi.LandingPageRoute
import com.bramerel.dropin.uicore.navi.NavigationRoute
import com.bramerel.dropin.uicore.navi.PoiDetailRoute
import com.bramerel.dropin.uicore.os.AppContextHolder
import com.bramerel.dropin.uicore.positioning.RestartPositioningHandler
import com.bramerel.positioning.api.UserFeedbackCode
import java.time.Duration
import java.util.Locale
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Registering ScriptRecordingWebView here lets DropInPage extract its web view shadow as that
 * type; without it the cast in DropInPage would fail.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScriptRecordingWebView::class])
class DropInRulesTest {
    /**
     * Captured when the test instance is created, before any test changes the default locale, so
     * tearDown can put it back for later tests.
     */
    private val locale = Locale.getDefault()

    @Before
    fun setUp() {
        // Cleared before each test so no context left by an earlier test or SDK instance is picked
        // up.
        AppContextHolder.context = null
    }

    @After
    fun tearDown() {
        // Cleared again together with the locale, so state one test sets cannot leak into the
        // next.
        AppContextHolder.context = null
        Locale.setDefault(locale)
    }

    @Test
    fun configRejectsEmptyModesAndBlankIds() {
        // Each config is built inside a lambda so the check throws inside the try below rather
        // than while the list is built. Whitespace-only entries (" ", "\t") count as blank just as
        // "" does. The messages use the check's own field names, which differ from some parameter
        // names.
        val cases = listOf<Pair<() -> DIConfig, String>>(
            { DIConfig(navigationModes = emptyList()) } to "navigationModes can not be empty!",
            { DIConfig(fixedDisplayCategories = listOf("food", " ")) } to "permanentlyDisplayedCategory can not be blank!",
            { DIConfig(recommendedCategories = listOf("")) } to "recommendCategory can not be blank!",
            { DIConfigBuilder().apply { recommendedPoiIds = listOf("p1", "\t") }.build() } to "recommendPoi can not be blank!",
            { DIConfig(floorSelectorCategories = listOf(" ")) } to "floorSelectorCategory can not be blank!",
        )
        // Each case must throw IllegalStateException with exactly its message; a different
        // exception type escapes and fails the test.
        cases.forEach { (make, message) ->
            try {
                make()
                // fail throws AssertionError, which the catch below does not take, so a config
                // that is accepted fails the test.
                fail("accepted: $message")
            } catch (e: IllegalStateException) {
                // Comparing the whole message also pins which check fired when a config could
                // break more than one rule.
                assertEquals(message, e.message)
            }
        }
        // Passes by not throwing: an empty fixed list, a null recommended list and non-blank floor
        // categories are all accepted.
        DIConfig(fixedDisplayCategories = emptyList(), recommendedPoiIds = null, floorSelectorCategories = listOf("lift"))
    }

    @Test
    fun pageConfigCarriesThePagesKeysAndForms() {
        // The public config goes through toInternalConfig and toJson, then is parsed back so
        // single keys can be asserted. Several inputs are deliberately oversized or duplicated to
        // show the limits and merges applied on the way.
        val json = JSONObject(DIConfig(
            language = Language.TraditionalChineseHK,
            navigationModes = listOf(NavigationMode.FOOT, NavigationMode.LIFT_ONLY, NavigationMode.PUBLIC_TRANSPORT),
            publicTransportModes = listOf(PublicTransportMode.ONE_MAP),
            initialMapBearing = 45.0,
            isVenueBackButtonVisible = true,
            maximumRoutePlanningDistance = 500.0,
            venueDefaultSharedFloorIds = (1..12).map { "s$it" },
            venueAnchorPoiConfigs = listOf(VenueAnchorPoiConfig("v1", (1..25).map { "p$it" })),
            toolTipsConfig = ToolTipsConfig(true, StringsWithLanguage("Tips"), null, StringsWithLanguage("<b>hi</b>", en = "hi")),
            filterChipsConfig = FilterChipsConfig(
                isDisabled = false,
                globalEventCardKeys = DefaultKeys(listOf("CURRENT_VENUE")),
                flatMenuConfig = MenuConfig.build(listOf(SearchRange.GLOBAL, SearchRange.CURRENT_VENUE, SearchRange.GLOBAL), listOf(SearchEventType.ALL_EVENTS)),
            ),
        ).toInternalConfig().toJson())

        // Language.TraditionalChineseHK is sent as the script tag zh-Hant, with no region.
        assertEquals("zh-Hant", json.getString("language"))
        // LIFT_ONLY reaches the page as "wheelchair"; order is kept: foot, wheelchair,
        // publicTransport.
        assertEquals("""["foot","wheelchair","publicTransport"]""", json.getJSONArray("navigationModes").toString())
        assertEquals("""["onemap"]""", json.getJSONArray("publicTransportModes").toString())
        // org.json's getString returns numbers and booleans in their string form, so 45.0 reads as
        // "45.0".
        assertEquals("45.0", json.getString("initialMapBearing"))
        // The page key differs from the config name: isVenueBackButtonVisible becomes
        // showVenueBackButton, and maximumRoutePlanningDistance becomes maximumRouteDistance
        // below.
        assertEquals("true", json.getString("showVenueBackButton"))
        assertEquals("500.0", json.getString("maximumRouteDistance"))
        assertEquals("[]", json.getJSONArray("globalFilterModes").toString())
        // Nine poiDetailInfo entries are expected although none were configured.
        assertEquals(9, json.getJSONArray("poiDetailInfo").length())
        // The public holiday name is filled with "Public Holiday" under the default key when the
        // config gives none.
        assertEquals("Public Holiday", json.getJSONObject("phDisplayName").getString("default"))
        // Twelve shared floor ids go in (s1..s12) and only 10 come out.
        assertEquals(10, json.getJSONArray("venueDefaultSharedFloorIds").length())
        // The anchor config for v1 is given 25 poi ids (p1..p25) and carries 20.
        assertEquals(20, json.getJSONArray("venueAnchorPoiConfig").getJSONObject(0).getJSONArray("poiIds").length())
        val toolTips = json.getJSONObject("toolTips")
        assertEquals("Tips", toolTips.getJSONObject("title").getString("default"))
        // Both HTML strings are expected transformed rather than passed as given; the title on the
        // line above is not.
        assertEquals("PGI+aGk8L2I+", toolTips.getJSONObject("htmlContent").getString("default"))
        assertEquals("aGk=", toolTips.getJSONObject("htmlContent").getString("en"))
        val chips = json.getJSONObject("filterChips")
        // Passes whether defaultKeys is absent or present as JSON null.
        assertFalse(chips.has("defaultKeys") && !chips.isNull("defaultKeys"))
        // The menu was built from GLOBAL, CURRENT_VENUE, GLOBAL and only a single "GLOBAL" remains
        // in root.
        assertEquals("""["GLOBAL"]""", chips.getJSONObject("flatMenuConfig").getJSONArray("root").toString())
    }

    @Test
    fun systemLanguageFollowsTheDeviceWithinTheOfferedLanguages() {
        // The device locale is read when the config is converted, so it is set before any call to
        // the helper below.
        Locale.setDefault(Locale.JAPAN)
        // A null list means no restriction: the device language is used as it is.
        fun language(options: List<Language>?) =
            JSONObject(DIConfig(settingsLanguageOptions = options).toInternalConfig().toJson()).getString("language")
        assertEquals("ja", language(null))
        // Japanese is among the offered languages, so the device's "ja" is kept.
        assertEquals("ja", language(listOf(Language.Korean, Language.Japanese)))
        // Japanese is not offered, so the choice falls back to "en", not to the first offered
        // language (Korean).
        assertEquals("en", language(listOf(Language.English, Language.Korean)))
        Locale.setDefault(Locale.forLanguageTag("zh-TW"))
        // A zh-TW device yields the script-and-region tag zh-Hant-TW.
        assertEquals("zh-Hant-TW", language(null))
    }

    @Test
    fun routeUrlsCarryTheirPoints() {
        val page = DropInPage()
        val base = "https://native-v7.dropin.example"
        // sdk.start loads the route's URL in the web view, and the shadow's lastLoadedUrl reads it
        // back without a network.
        fun url(route: com.bramerel.dropin.uicore.navi.AppRoute): String {
            page.sdk.start(route)
            return page.shadow.lastLoadedUrl
        }
        // A landing route with no extra items maps to the bare base URL, with no path or query.
        assertEquals(base, url(LandingPageRoute(emptyList())))
        // A start with a shared floor adds fromLat, fromLng and fromSharedFloor; a destination
        // with a plain floor adds lat, lng and floorId, start fields first.
        assertEquals("$base/navigation?fromLat=1.5&fromLng=2.5&fromSharedFloor=S1&lat=3.5&lng=4.5&floorId=F2",
            url(NavigationRoute(GeoStartPoint.createWithSharedFloor(1.5, 2.5, "S1"), GeoDestinationPoint.createWithFloor(3.5, 4.5, "F2"))))
        // With no start point only the destination parameters appear, and a shared destination
        // floor is sent as sharedFloorId.
        assertEquals("$base/navigation?lat=3.5&lng=4.5&sharedFloorId=S2",
            url(NavigationRoute(null, GeoDestinationPoint.createWithSharedFloor(3.5, 4.5, "S2"))))

        // the current location is the start only while the app may locate the user
        val current = NavigationRoute(CurrentLocationStartPoint(), PoiDestinationPoint.createWith("p1"))
        // Without a location permission the current-location start is dropped and only toPoi
        // remains.
        assertEquals("$base/navigation?toPoi=p1", url(current))
        // Granting both location permissions on the application changes the URL built for the same
        // route object.
        shadowOf(RuntimeEnvironment.getApplication() as Application)
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // With permission, initialPage=default is added ahead of toPoi, while the current location
        // itself never appears in the URL.
        assertEquals("$base/navigation?initialPage=default&toPoi=p1", url(current))
    }

    @Test
    fun levelThreeFailuresRestartPositioningAfterFiveMinutes() {
        val events = mutableListOf<String>()
        // Each call builds a fresh handler with its own counter but the same events list, so later
        // results append to earlier ones.
        fun handler() = RestartPositioningHandler(object : RestartPositioningHandler.RestartCallback {
            override fun onRestart() {
                events += "restart"
            }

            override fun onFailure(reason: String, detailedMessage: String) {
                events += reason
            }
        })
        val counting = handler()
        // Four PERMISSION_DENIED codes in a row stay below the threshold and report nothing.
        repeat(4) { counting.handleFeedbackCode(UserFeedbackCode.PERMISSION_DENIED) }
        assertEquals(emptyList<String>(), events)
        // The fifth code reports POSITIONING_NOT_READY at once and schedules a restart on the main
        // looper.
        counting.handleFeedbackCode(UserFeedbackCode.PERMISSION_DENIED)
        assertEquals(listOf("POSITIONING_NOT_READY"), events)
        // Advancing the paused main looper four minutes must not run the restart yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4))
        assertEquals(listOf("POSITIONING_NOT_READY"), events)
        // One more minute makes five in total, and the restart runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertEquals(listOf("POSITIONING_NOT_READY", "restart"), events)

        // A fresh handler reports WIFI_NOT_READY on its first code, with no count of five.
        handler().handleFeedbackCode(UserFeedbackCode.WIFI_NOT_READY)
        assertEquals(listOf("POSITIONING_NOT_READY", "restart", "POSITIONING_NOT_READY"), events)
    }

    /**
     * The String overload of shouldOverrideUrlLoading is deprecated in the Android API; it is
     * still what this test calls.
     */
    @Suppress("DEPRECATION")
    @Test
    fun linksOnTheDropInSiteStayInThePageOthersAreShared() {
        val page = DropInPage()
        val client = page.shadow.webViewClient
        // false means the web view loads the URL itself; here that is a page on the drop-in's own
        // host.
        assertFalse(client.shouldOverrideUrlLoading(page.webView, "https://native-v7.dropin.example/poi/p2"))
        // true means the web view does not load it; the client hands the URL to the share intent
        // checked below.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://example.com/offer"))
        // nextStartedActivity returns the oldest intent the activity started and removes it, so
        // each intent is read once.
        val share = shadowOf(page.activity).nextStartedActivity
        // The shared link travels as plain EXTRA_TEXT on an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND to "https://example.com/offer", share.action to share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun eachBridgeMethodReachesItsListener() {
        val calls = mutableListOf<String>()
        val page = DropInPage()
        // A recorder is set for every listener type the bridge can reach, so a call routed to the
        // wrong listener still shows up in calls.
        page.sdk.apply {
            setBuildingEventListener(recorder(BuildingEventListener::class.java, calls))
            setCategorySearchEventListener(recorder(CategorySearchEventListener::class.java, calls))
            setEventListener(recorder(EventListener::class.java, calls))
            setKeywordSearchEventListener(recorder(KeywordSearchEventListener::class.java, calls))
            setLandingPageEventListener(recorder(LandingPageEventListener::class.java, calls))
            setMapEventListener(recorder(MapEventListener::class.java, calls))
            setMenuEventListener(recorder(MenuEventListener::class.java, calls))
            setNavigationEventListener(recorder(NavigationEventListener::class.java, calls))
            setPoiEventListener(recorder(PoiEventListener::class.java, calls))
            setRoutePlanningEventListener(recorder(RoutePlanningEventListener::class.java, calls))
            setShareEventListener(recorder(ShareEventListener::class.java, calls))
            setToolTipsListener(recorder(ToolTipsListener::class.java, calls))
            setVenueEventListener(recorder(VenueEventListener::class.java, calls))
            setDataTrackingListener(recorder(DataTrackingListener::class.java, calls))
        }
        val android = page.android
        // Category JSON as the page sends it; a single object with these three fields.
        val category = """{"category":"food","categoryName":"Food","venueId":"v1"}"""
        // recorder writes the argument list with List.toString, so four arguments category,
        // categoryName, venueId and a trailing null appear as [food, Food, v1, null].
        val selected = "food, Food, v1, null"
        val point = """{"id":"p1","name":"Coffee","latitude":22.3,"longitude":114.1,"venueId":"v1","floorId":"f1"}"""
        // The expected toString of the point parsed from the JSON above; fields absent from that
        // JSON (buildingId, sharedFloorId) come out null.
        val navigationPoint = "NavigationPoint(id=p1, name=Coffee, latitude=22.3, longitude=114.1, venueId=v1, buildingId=null, floorId=f1, sharedFloorId=null)"
        // Each row pairs a page call with the one callback it must produce, or null for no
        // callback. The null rows cover malformed JSON, an empty venue share, and an unknown
        // tracking event. For these no listener is called and, since the row would otherwise fail,
        // no exception escapes the bridge.
        val table = listOf<Pair<(AndroidInterface) -> Unit, String?>>(
            { a: AndroidInterface -> a.clickBuildingOnGlobalSearch("b1") } to "LandingPageEventListener.onSearchResultBuildingSelected[b1]",
            { a: AndroidInterface -> a.clickBuildingOnMap("b1") } to "MapEventListener.onBuildingSelected[b1]",
            { a: AndroidInterface -> a.clickBuildingOnVenuePage("b1") } to "VenueEventListener.onBuildingSelected[b1]",
            { a: AndroidInterface -> a.clickCategoryOnBuildingPage(category) } to "BuildingEventListener.onCategorySelected[$selected]",
            { a: AndroidInterface -> a.clickCategoryOnGlobalSearch(category) } to "LandingPageEventListener.onSearchResultCategorySelected[$selected]",
            { a: AndroidInterface -> a.clickCategoryOnKeywordSearch(category) } to "KeywordSearchEventListener.onSearchResultCategorySelected[$selected]",
            { a: AndroidInterface -> a.clickCategoryOnVenuePage(category) } to "VenueEventListener.onCategorySelected[$selected]",
            { a: AndroidInterface -> a.clickCategoryOnVenuePage("not json") } to null,
            { a: AndroidInterface -> a.clickCloseOnMenuPage() } to "MenuEventListener.onClose[]",
            { a: AndroidInterface -> a.clickDirectionOnBuildingPage(point) } to "BuildingEventListener.onDirectionRequested[$navigationPoint]",
            { a: AndroidInterface -> a.clickDirectionOnEventPage(point) } to "EventListener.onDirectionRequested[$navigationPoint]",
            { a: AndroidInterface -> a.clickDirectionOnPoiPage(point) } to "PoiEventListener.onDirectionRequested[$navigationPoint]",
            { a: AndroidInterface -> a.clickDirectionOnPoiPage("{") } to null,
            { a: AndroidInterface -> a.clickEventOnGlobalSearch("e1") } to "LandingPageEventListener.onSearchResultEventSelected[e1]",
            { a: AndroidInterface -> a.clickEventOnKeywordSearch("e1") } to "KeywordSearchEventListener.onSearchResultEventSelected[e1]",
            { a: AndroidInterface -> a.clickEventOnMap("e1") } to "MapEventListener.onEventSelected[e1]",
            { a: AndroidInterface -> a.clickEventOnPoiPage("e1") } to "PoiEventListener.onEventSelected[e1]",
            { a: AndroidInterface -> a.clickKeywordSearchOnBuildingPage("v1") } to "BuildingEventListener.onKeywordSearchRequested[v1]",
            { a: AndroidInterface -> a.clickKeywordSearchOnVenuePage("v1") } to "VenueEventListener.onKeywordSearchRequested[v1]",
            { a: AndroidInterface -> a.clickLocationOnMap("""{"lat":22.3,"lon":114.1}""") } to "MapEventListener.onLocationSelected[Coordinate(latitude=22.3, longitude=114.1)]",
            { a: AndroidInterface -> a.clickPoiOnBuildingPage("p1") } to "BuildingEventListener.onPoiSelected[p1]",
            { a: AndroidInterface -> a.clickPoiOnCategorySearch("p1") } to "CategorySearchEventListener.onPoiSelected[p1]",
            { a: AndroidInterface -> a.clickPoiOnEventPage("p1") } to "EventListener.onPoiSelected[p1]",
            { a: AndroidInterface -> a.clickPoiOnGlobalSearch("p1") } to "LandingPageEventListener.onSearchResultPoiSelected[p1]",
            { a: AndroidInterface -> a.clickPoiOnKeywordSearch("p1") } to "KeywordSearchEventListener.onSearchResultPoiSelected[p1]",
            { a: AndroidInterface -> a.clickPoiOnMap("p1") } to "MapEventListener.onPoiSelected[p1]",
            { a: AndroidInterface -> a.clickPoiOnVenuePage("p1") } to "VenueEventListener.onPoiSelected[p1]",
            { a: AndroidInterface -> a.clickVenueOnGlobalSearch("v1") } to "LandingPageEventListener.onSearchResultVenueSelected[v1]",
            { a: AndroidInterface -> a.clickVenueOnLandingPage("v1") } to "LandingPageEventListener.onVenueCardSelected[v1]",
            { a: AndroidInterface -> a.clickVenueOnMap("v1") } to "MapEventListener.onVenueSelected[v1]",
            { a: AndroidInterface -> a.closeBuildingPage() } to "BuildingEventListener.onClose[]",
            { a: AndroidInterface -> a.closeCategoryPage() } to "CategorySearchEventListener.onClose[]",
            { a: AndroidInterface -> a.closeEventPage() } to "EventListener.onClose[]",
            { a: AndroidInterface -> a.closeNavigationPage() } to "NavigationEventListener.onClose[]",
            { a: AndroidInterface -> a.closePoiPage() } to "PoiEventListener.onClose[]",
            { a: AndroidInterface -> a.closeRoutePlanningPage() } to "RoutePlanningEventListener.onClose[]",
            { a: AndroidInterface -> a.closeVenuePage() } to "VenueEventListener.onClose[]",
            { a: AndroidInterface -> a.navigationStart() } to "NavigationEventListener.onNavigationStarted[]",
            { a: AndroidInterface -> a.navigationEnd() } to "NavigationEventListener.onNavigationCompleted[]",
            { a: AndroidInterface -> a.toolTipsDone() } to "ToolTipsListener.onToolTipsSequenceCompleted[]",
            { a: AndroidInterface -> a.shareBuildingClick("""{"buildingId":"b1","venueId":"v1","buildingName":"Main","address":"25 Harbour Road"}""", "L") }
                to "ShareEventListener.onShareBuilding[BuildingInfo(buildingId=b1, venueId=v1, buildingName=Main, address=25 Harbour Road), L]",
            { a: AndroidInterface -> a.shareEventClick("""{"eventId":"e1","venueId":"v1","eventName":"Fair"}""", "L") }
                to "ShareEventListener.onShareEvent[EventInfo(eventId=e1, venueId=v1, eventName=Fair), L]",
            { a: AndroidInterface -> a.shareLocationClick("""{"lat":22.3,"lon":114.1,"buildingId":"b1","venueId":"v1","floorId":"f1"}""", "L") }
                to "ShareEventListener.onShareLocation[LocationInfo(latitude=22.3, longitude=114.1, buildingId=b1, venueId=v1, floorId=f1, floorName=null, sharedFloorId=null, sharedFloorName=null), L]",
            { a: AndroidInterface -> a.sharePoiClick("""{"poiId":"p1","poiName":"Coffee","venueId":"v1","floorName":"G","floorId":"f1","location":{"lat":22.3,"lon":114.1}}""", "L") }
                to "ShareEventListener.onSharePoi[PoiInfo(poiId=p1, poiName=Coffee, buildingId=null, venueId=v1, floorName=G, floorId=f1, location=Coordinate(latitude=22.3, longitude=114.1), sharedFloorId=null, sharedFloorName=null), L]",
            { a: AndroidInterface -> a.shareVenueClick("", "L") } to "ShareEventListener.onShareVenue[null, L]",
            { a: AndroidInterface -> a.nativeDataTracking("""{"eventType":"startNavigationClicked","payload":{"type":"building","id":"b1","name":"Main"}}""") }
                to "DataTrackingListener.onStartNavigationClicked[EntityClickData(type=BUILDING, id=b1, name=Main)]",
            { a: AndroidInterface -> a.nativeDataTracking("""{"eventType":"directionButtonClicked","payload":{"type":"poi","id":"p1","name":"Coffee"}}""") }
                to "DataTrackingListener.onDirectionButtonClicked[EntityClickData(type=POI, id=p1, name=Coffee)]",
            { a: AndroidInterface -> a.nativeDataTracking("""{"eventType":"endOfRouteCardShown"}""") } to "DataTrackingListener.onEndOfRouteCardShown[]",
            { a: AndroidInterface -> a.nativeDataTracking("""{"eventType":"unknown"}""") } to null,
        )
        // Calls are cleared before each row, so a row that fires two callbacks, or one left from
        // the previous row, fails its comparison.
        table.forEachIndexed { row, (call, expected) ->
            calls.clear()
            call(android)
            // listOfNotNull turns a null expectation into an empty list; the row index in the
            // message names the failing row.
            assertEquals("row $row", listOfNotNull(expected), calls)
        }
        // the page's log upload sends {"dates": [...]}
        android.uploadLogDates("""{"dates":["2025-09-28"]}""")

        // The address reaches the mail app through EXTRA_EMAIL, not inside the mailto: URI.
        android.emailClick("help@example.com")
        val mail = shadowOf(page.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO to "mailto:", mail.action to mail.dataString)
        assertEquals(listOf("help@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // A clicked URL starts an activity whose data is the URL itself.
        android.urlClick("https://example.com/a")
        assertEquals("https://example.com/a", shadowOf(page.activity).nextStartedActivity.dataString)
    }
}
