/*
 * Robolectric tests of the drop-in SDK through DropInPage, which bundles the SDK, its WebView, the
 * native bridge the page calls, and the scripts and URLs that the ScriptRecordingWebView shadow
 * records. Each test drives the SDK or the bridge and then checks what reached the page: the
 * serialized config, route URLs, listener flags and events, tokens, positioning and log uploads,
 * and the offline screen. The search tests run the data searcher against a local MapServer.
 * AppContextHolder.context and the SDK singletons are shared state, so tests reset them around
 * their use.
 */
package com.bramerel.dropin.uicore

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.bramerel.dropin.uicore.api.DIConfig
import com.bramerel.dropin.uicore.api.DIConfigBuilder
import com.bramerel.dropin.uicore.api.Language
import com.bramerel.dropin.uicore.api.event.MapEventListener
import com.bramerel.dropin.uicore.api.event.NavigationEventListener
import com.bramerel.dropin.uicore.api.event.PoiEventListener
import com.bramerel.dropin.uicore.api.metrics.DataTrackingListener
import com.bramerel.dropin.uicore.api.model.StringsWithLanguage
import com.bramerel.dropin.uicore.api.model.Bounds
import com.bramerel.dropin.uicore.model.GeoStartPoint
import com.bramerel.dropin.uicore.model.PoiDestinationPoint
import com.bramerel.dropin.uicore.navi.BuildingDetailRoute
import com.bramerel.dropin.uicore.navi.EventDetailRoute
import com.bramerel.dropin.uicore.navi.LandingPageRoute
import com.bramerel.dropin.uicore.navi.NavigationRoute
import com.bramerel.dropin.uicore.navi.PoiDetailRoute
import com.bramerel.dropin.uicore.navi.VenueDetailRoute
import com.bramerel.dropin.uicore.os.AppContextHolder
import com.bramerel.dropin.uicore.view.NoConnectionScreen
import com.bramerel.map.auth.CognitoContext
import com.bramerel.server.AuthServer
import com.bramerel.server.MapServer
import com.bramerel.dropin.uicore.positioning.UserMode
import com.bramerel.positioning.api.positioning.BramerelPositioningClient
import com.bramerel.positioning.api.positioning.PositioningState
import com.bramerel.positioning.Device
import com.bramerel.positioning.PositioningApp
import com.bramerel.positioning.api.issuereport.BramerelIssueReportClient
import com.bramerel.positioning.api.issuereport.Record
import java.time.LocalDate
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScriptRecordingWebView::class])
class DropInJobsTest {

    @Before
    fun setUp() {
        // The searcher tests point AppContextHolder.context at a context with overridden settings;
        // clearing it before and after each test keeps that from leaking into the next one.
        AppContextHolder.context = null
    }

    @After
    fun tearDown() {
        AppContextHolder.context = null
    }

    @Test
    fun builtConfigReachesThePageAtStart() {
        // The title holds an apostrophe, double quotes and a newline, and each of these must be
        // escaped to survive a single-quoted JS string.
        val config = DIConfigBuilder().apply {
            language = Language.Japanese
            fixedDisplayCategories = listOf("food")
            isBuildingListVisible = false
            venueHighlightedShopTitle = StringsWithLanguage("Women's \"Best\"\nShops")
        }.build()
        val page = DropInPage(config)
        page.sdk.start(VenueDetailRoute("v-harbour"))
        page.load()

        // single fails unless exactly one recorded script sets window.AppConfig.
        val appConfig = page.scripts.single { it.startsWith("window.AppConfig") }
        // the page reads the single-quoted JS string literal
        val literal = appConfig.substringAfter("diConfig: '").substringBefore("',\n")
        // The regex undoes one level of JS escaping: a backslash and the next char become that
        // char, except that backslash-n becomes a newline. So \' gives ' and \\ gives \, and the
        // JSON's own escapes are left for JSONObject.
        val json = JSONObject(Regex("\\\\(.)").replace(literal) { if (it.groupValues[1] == "n") "\n" else it.groupValues[1] })
        // The page's names differ from the builder's: fixedDisplayCategories arrives as
        // permanentlyDisplayedCategory, isBuildingListVisible as buildingListDisplay, and the
        // title as venueHighLightShopTitle.default.
        assertEquals("ja", json.getString("language"))
        assertEquals("food", json.getJSONArray("permanentlyDisplayedCategory").getString(0))
        // getString also turns a JSON boolean into text, so this check holds whether the page gets
        // false or "false".
        assertEquals("false", json.getString("buildingListDisplay"))
        assertEquals("Women's \"Best\"\nShops", json.getJSONObject("venueHighLightShopTitle").getString("default"))
    }

    @Test
    fun viewHoldsTheWebPageAndEachRouteLoadsItsUrl() {
        val page = DropInPage()
        assertTrue(page.webView.settings.javaScriptEnabled)
        // Exactly one direct child of the root view is a NoConnectionScreen, and it stays hidden
        // until a load fails.
        val offline = (0 until page.view.childCount).map { page.view.getChildAt(it) }.filterIsInstance<NoConnectionScreen>().single()
        assertEquals(View.GONE, offline.visibility)

        // Detail routes add their id as a path segment. LandingPageRoute joins its venue ids with
        // commas, and NavigationRoute puts the start's lat, lng and floor and the destination POI
        // in the query.
        val routes = mapOf(
            VenueDetailRoute("v1") to "https://native-v7.dropin.example/venue/v1",
            BuildingDetailRoute("b1") to "https://native-v7.dropin.example/building/b1",
            PoiDetailRoute("p1") to "https://native-v7.dropin.example/poi/p1",
            EventDetailRoute("e1") to "https://native-v7.dropin.example/event/e1",
            LandingPageRoute(listOf("a", "b")) to "https://native-v7.dropin.example?venues=a,b",
            NavigationRoute(GeoStartPoint.createWithFloor(22.3, 114.1, "F1"), PoiDestinationPoint.createWith("p1"))
                to "https://native-v7.dropin.example/navigation?fromLat=22.3&fromLng=114.1&fromFloor=F1&toPoi=p1",
        )
        // mapOf keeps insertion order, and each start on the same page loads a new URL that
        // lastLoadedUrl must match.
        routes.forEach { (route, url) ->
            page.sdk.start(route)
            assertEquals(url, page.shadow.lastLoadedUrl)
        }
    }

    @Test
    fun listenersSetFlagsInThePageAndGetItsEvents() {
        val calls = mutableListOf<String>()
        val page = DropInPage()
        // recorder logs each call as Interface.method[args], the form the expected list below
        // uses.
        page.sdk.setPoiEventListener(recorder(PoiEventListener::class.java, calls))
        page.sdk.start(PoiDetailRoute("p1"))
        page.load()
        // A PoiEventListener set before load makes the loaded page receive the custom POI close
        // flag.
        assertTrue(page.scripts.any { it.contains("window.AppRouter.useCustomPoiPageClose = true;") })

        // set while the page is shown: the flag goes to the page at once
        page.sdk.setMapEventListener(recorder(MapEventListener::class.java, calls))
        page.sdk.setNavigationEventListener(recorder(NavigationEventListener::class.java, calls))
        page.sdk.setDataTrackingListener(recorder(DataTrackingListener::class.java, calls))
        assertTrue(page.scripts.last().contains("window.AppRouter.useCustomNavigationPageClose = true;"))

        // These calls arrive as the page's JavaScript would make them; each must reach the
        // listener method named in the list, in call order.
        page.android.closePoiPage()
        page.android.clickPoiOnMap("p2")
        page.android.navigationStart()
        // The eventType selects the DataTrackingListener method: endOfRouteCardShown calls
        // onEndOfRouteCardShown.
        page.android.nativeDataTracking("""{"eventType":"endOfRouteCardShown"}""")
        assertEquals(listOf("PoiEventListener.onClose[]", "MapEventListener.onPoiSelected[p2]", "NavigationEventListener.onNavigationStarted[]",
            "DataTrackingListener.onEndOfRouteCardShown[]"), calls)

        page.android.telephoneClick("12345")
        // nextStartedActivity returns the intent the activity started, here a dial intent with a
        // tel: URI of the tapped number.
        val dial = shadowOf(page.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:12345", dial.dataString)
    }

    @Test
    fun pageGetsTheTokenItAsksFor() {
        // WorkManager.initialize throws if it is called twice, so the delegate is cleared at the
        // end to let later tests initialize it again.
        WorkManager.initialize(RuntimeEnvironment.getApplication(), Configuration.Builder().build())
        // A local auth server knows one app id and its secret; use closes the server when the
        // block ends.
        AuthServer(mapOf("app-1" to "secret-1")).use { auth ->
            val app: Context = RuntimeEnvironment.getApplication()
            // withSettings overrides the verification_server string so that CognitoContext is
            // pointed at the local server.
            CognitoContext.initCognito(withSettings(app, mapOf(com.bramerel.map.auth.R.string.verification_server to auth.url)), "app-1", "secret-1")
            val page = DropInPage()
            page.sdk.start(VenueDetailRoute("v1"))
            page.load()

            // refreshTokenSync works synchronously, so the token script is the last one recorded
            // when it returns.
            page.android.refreshTokenSync()

            val script = page.scripts.last()
            // The call is guarded by window.handleTokenResponse &&, so a page without the handler
            // ignores it; the argument is the token JSON in single quotes.
            assertTrue(script.startsWith("window.handleTokenResponse && window.handleTokenResponse('"))
            val token = JSONObject(script.substringAfter("('").substringBefore("')"))
            // The token sent holds CognitoContext's current id token and identifier, plus the SDK
            // version.
            assertEquals(CognitoContext.getIdToken(), token.getString("accessToken"))
            assertEquals(CognitoContext.getIdentifier(), token.getString("identifier"))
            assertEquals("7.9.0", token.getString("sdkVersion"))
        }
        WorkManagerImpl.setDelegate(null)
    }

    @Test
    @Config(application = PositioningApp::class, shadows = [ScriptRecordingWebView::class])
    fun pageDrivesPositioningAndItsLogsThroughTheSdk() {
        // the network the SDK's uploads ask for, and the map server's stand-in that the app's settings name
        Device().use { device ->
            device.online(true)
            val app = device.app
            // the SDK's singletons outlive Robolectric's application: new ones for this test's app
            BramerelPositioningClient::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
            BramerelIssueReportClient::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
            val page = DropInPage()
            page.sdk.start(VenueDetailRoute("v-harbour"))
            page.load()
            // Loading the page ends with a script that gives it the location permission state.
            assertEquals("window.Position.setLocationPermission(0)", page.scripts.last())

            // The drop-in UserMode is a separate type, and setUserMode carries it over to the
            // positioning client's own UserMode.
            page.sdk.setUserMode(UserMode.WHEELCHAIR)
            val client = BramerelPositioningClient.getInstance(page.activity)
            try {
                assertEquals(com.bramerel.positioning.api.positioning.UserMode.WHEELCHAIR, client.getUserMode())
            } finally {
                page.sdk.setUserMode(UserMode.NORMAL) // the client outlives this test
            }

            // the page lists the diagnostic records and uploads one's logs to the map server
            page.android.startPositioning()
            // the SDK's start uploads today's record of its own; then a day's record is written
            val issues = BramerelIssueReportClient.getInstance(app)
            // LocalDate.toString gives the ISO form yyyy-MM-dd, which names the day's log
            // directory.
            val todayUploaded = File(device.server.uploads, "positioning/3.1.0/logs/${LocalDate.now()}")
            // Waits until the upload exists on the server and the SDK no longer lists today's
            // record locally.
            device.await("today's record uploaded") { todayUploaded.exists() && Record(LocalDate.now()) !in issues.listLocalRecords() }
            // A past day's directory holding two logs, placed under the app's files dir where the
            // SDK looks for its records.
            val day = File(app.filesDir, "bramerel/3.1.0/logs/2024-01-02").apply { mkdirs() }
            day.resolve("a.log").writeText("first")
            day.resolve("b.log").writeText("second")
            page.android.requestLogDateList()
            val listed = page.scripts.last()
            // The message argument prints the script if the check fails.
            assertTrue(listed, listed.startsWith("window.handleLogDateList([") && listed.contains("\"2024-01-02\""))

            page.android.uploadLogDates("""{"dates":["2024-01-02"]}""")
            // The upload runs off this thread, so the loop polls every 50 ms for up to 20 s.
            val deadline = System.currentTimeMillis() + 20_000
            // positioning's own feedback (its start is refused here) may reach the page meanwhile
            while (page.scripts.none { it.startsWith("window.handleUploadResult") } && System.currentTimeMillis() < deadline) {
                Thread.sleep(50)
            }
            // The whole call is matched, so the day must appear in success and failed must be
            // empty.
            assertEquals("""window.handleUploadResult({"success":["2024-01-02"],"failed":[]})""", page.scripts.last { it.startsWith("window.handleUploadResult") })
            // walk visits every uploaded file, and the texts of both logs must appear among their
            // contents.
            assertTrue(device.server.uploads.walk().filter { it.isFile }.map { it.readText() }.toSet().containsAll(listOf("first", "second")))
        }
    }

    @Test
    @Config(application = PositioningApp::class, shadows = [ScriptRecordingWebView::class, Device.ScanningWifiManager::class])
    fun pageShowsTheLocationAndBearingOfTheStartedPositioning() {
        // a new client for this test's app, on the phone and map server of the positioning tests
        BramerelPositioningClient::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        BramerelIssueReportClient::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        Device().ready().use { device ->
            val page = DropInPage()
            page.sdk.start(VenueDetailRoute("v-harbour"))
            page.load()
            page.android.startPositioning()
            device.await("the location on the page") { page.scripts.any { it.contains("supGeolocation.setLocation") } }
            // the ground floor's fix, its floor given by its ordinal
            val location = page.scripts.first { it.contains("supGeolocation.setLocation") }
            // The regex expects latitude 22.28…, longitude 114.17… and floor ordinal 0, as in
            // setLocation(22.2815,114.1733,0).
            assertTrue(location, Regex("setLocation\\(22\\.28\\d*,114\\.17\\d*,0\\)").containsMatchIn(location))
            assertTrue(page.scripts.any { it.contains("supGeolocation.setBearing") })
            val client = BramerelPositioningClient.getInstance(page.activity)
            page.android.stopPositioning()
            // Stopping is asynchronous, so the test waits for the client's state to become
            // STOPPED.
            device.await("the stop") { client.getState() == PositioningState.STOPPED }
        }
    }

    @Test
    fun dataSearcherFindsVenuesAndPoisOnTheMapServer() {
        MapServer().use { server ->
            val app: Context = RuntimeEnvironment.getApplication()
            // Both the map and the venue API URLs point at the local MapServer through
            // AppContextHolder.
            AppContextHolder.context = withSettings(app, mapOf(
                com.gartador.R.string.dropin_map_api_url to server.url,
                com.gartador.R.string.dropin_venue_api_url to server.url,
            ))
            // TraditionalChinese makes the searcher return the Chinese names and address checked
            // below.
            val sdk = DISdk(DIConfigBuilder().apply { language = Language.TraditionalChinese }.build())
            val searcher = sdk.getDataSearcher()

            runBlocking {
                val venue = searcher.searchVenuesByName("harbour").single()
                assertEquals("海港中心", venue.venueName)
                assertEquals("25 港灣道", venue.address)
                assertEquals(listOf("b-harbour-main"), venue.buildings.map { it.buildingId })
                assertEquals(listOf("v-harbour"), searcher.searchVenuesNearby(22.2815, 114.1733, 200.0).map { it.venueId })
                // A blank id among the requested ones yields no venue and does not fail the
                // search.
                assertEquals(listOf("v-harbour"), searcher.searchVenuesByIds(listOf("v-harbour", " ")).map { it.venueId })

                // !! makes the test fail if no POI inside the box matches coffee.
                val coffee = searcher.searchPoiByBounds(Bounds(22.29, 114.18, 22.28, 114.17), "coffee")!!
                assertEquals("p-coffee" to "海港咖啡", coffee.poiId to coffee.poiName)
                assertEquals("f-harbour-1", searcher.searchPoiById("p-books")!!.floorId)
            }
        }
    }

    @Test
    fun dataSearcherFindsVenuesPastTheFirstTenIds() {
        MapServer().use { server ->
            AppContextHolder.context = withSettings(RuntimeEnvironment.getApplication(), mapOf(com.gartador.R.string.dropin_venue_api_url to server.url))
            // Ten unknown ids come before v-harbour, so the search must look past the first ten
            // ids to find it.
            val ids = (1..10).map { "v-none-$it" } + "v-harbour"
            assertEquals(listOf("v-harbour"), runBlocking { DISdk(DIConfig()).getDataSearcher().searchVenuesByIds(ids) }.map { it.venueId })
        }
    }

    @Test
    fun tappedNumberWithNoDialerLeavesThePageRunning() {
        val page = DropInPage()
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
        // handles the intent, as with no dialer; telephoneClick must absorb it and start nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        page.android.telephoneClick("12345")
        assertEquals(null, shadowOf(page.activity).nextStartedActivity)
    }

    @Test
    fun failedPageShowsTheOfflineScreenAndDestroyReleasesTheView() {
        val page = DropInPage()
        page.sdk.start(VenueDetailRoute("v1"))
        // isForMainFrame returning true marks the failure as the page's own load rather than a
        // subresource's.
        val request = object : WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse(page.shadow.lastLoadedUrl)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // Calling the shadow's WebViewClient directly simulates a host-lookup failure of that
        // load.
        page.shadow.webViewClient.onReceivedError(page.webView, request, error)

        val offline = (0 until page.view.childCount).map { page.view.getChildAt(it) }.filterIsInstance<NoConnectionScreen>().single()
        assertEquals(View.VISIBLE, offline.visibility)
        assertEquals(View.GONE, page.webView.visibility)

        // destroy must destroy the WebView and remove every child from the root view.
        page.sdk.destroy()
        assertTrue(page.shadow.wasDestroyCalled())
        assertEquals(0, page.view.childCount)
    }
}
