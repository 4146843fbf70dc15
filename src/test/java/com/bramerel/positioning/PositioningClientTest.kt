/*
 * Drives BramerelPositioningClient the way app code would, on a phone played by Device and
 * PositioningApp, with ScanningWifiManager answering each Wi-Fi scan after 500 ms and counting the
 * scans. Before each test, setUp clears the client singletons by reflection, readies the device
 * and gets a fresh client. After each test, tearDown stops any run and waits for STOPPED before
 * closing the map server. Recorder collects every callback, and the tests wait on it through
 * Device.await, which runs the main looper and feeds the sensors. The tests cover start, start at
 * a given place, restart, settings, the scan quota, adaptive mode, readiness checks, and stops
 * caused by losing Wi-Fi or the network.
 */
package com.bramerel.positioning

import com.bramerel.positioning.api.UserFeedbackCode
import com.bramerel.positioning.api.UserFeedbackInfo
import com.bramerel.positioning.api.UserFeedbackType
import com.bramerel.positioning.api.positioning.BramerelFloor
import com.bramerel.positioning.api.positioning.BramerelLocation
import com.bramerel.positioning.api.positioning.BramerelPositioningClient
import com.bramerel.positioning.api.positioning.BramerelPositioningListener
import com.bramerel.positioning.api.positioning.LatLng
import com.bramerel.positioning.api.positioning.PositioningMode
import com.bramerel.positioning.api.positioning.PositioningState
import com.bramerel.positioning.api.positioning.UserMode
import android.Manifest
import android.app.Application
import androidx.datastore.preferences.core.edit
import com.bramerel.positioning.api.issuereport.BramerelIssueReportClient
import com.bramerel.positioning.api.issuereport.Record
import java.io.File
import java.time.LocalDate
import java.util.Base64
import java.util.Collections
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The positioning client's jobs, as the app's callers use it, against the map server's stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PositioningApp::class, shadows = [Device.ScanningWifiManager::class])
class PositioningClientTest {
    /**
     * Set fresh in setUp before each test.
     */
    private lateinit var device: Device
    private lateinit var client: BramerelPositioningClient
    /**
     * JUnit makes a new test-class instance for every test, so each test starts with an empty
     * Recorder.
     */
    private val listener = Recorder()

    @Before
    fun setUp() {
        // a new app each test: a new client for it
        BramerelPositioningClient::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // The issue-report client is a singleton too, and its old instance would hold the previous
        // application's files folder.
        BramerelIssueReportClient::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // ready clears DataStore, grants the location and Wi-Fi permissions, goes online, sets the
        // heard access points, registers the sensors, and resets Device.scans to zero.
        device = Device().ready()
        client = BramerelPositioningClient.getInstance(device.app)
    }

    @After
    fun tearDown() {
        // stopped for good: nothing of this run writes into the next one's settings
        if (client.stop()) device.await("the stop") { client.getState() == PositioningState.STOPPED }
        // Closes the map server and clears PositioningApp.server, so the next test's app sees no
        // leftover server.
        device.close()
    }

    @Test
    fun startLocatesTheUserOnTheFloorWhoseAccessPointsAreHeard() {
        // getInstance returns the same object for the same application.
        assertSame(client, BramerelPositioningClient.getInstance(device.app))
        assertTrue(client.addPositioningListener(listener))
        assertFalse(client.addPositioningListener(listener))

        assertTrue(client.start())
        // Device.await keeps the main looper and the 50 Hz sensor readings going until the first
        // location arrives, failing after 20 s.
        device.await("a location") { listener.locations.isNotEmpty() }

        // The list holds exactly these two transitions, in this order, with no extra states.
        assertEquals(listOf(PositioningState.INITIALIZING, PositioningState.RUNNING), listener.states)
        assertEquals(PositioningState.RUNNING, client.getState())
        // SI and PI available and a barometer: the full engine
        assertEquals(listOf(PositioningMode.NORMAL_MODE), listener.modes)
        assertTrue(listener.bearings.isNotEmpty())
        val location = listener.locations.first()
        assertEquals("v-harbour", location.venueId)
        assertEquals("b-harbour-main", location.buildingId)
        assertEquals(BramerelFloor("f-harbour-g", 0, "G", BramerelFloor.Type.FLOOR), location.bramerelFloor)
        // the heard ground-floor access points, each weighing 10^(rssi/20)
        val weights = listOf(-50, -62, -70).map { Math.pow(10.0, it / 20.0) }
        // These coordinates match the weights by index, one per access point.
        val lats = listOf(22.2810, 22.2810, 22.2818)
        val lons = listOf(114.1727, 114.1737, 114.1727)
        assertEquals(lats.indices.sumOf { lats[it] * weights[it] } / weights.sum(), location.latitude, 1e-6)
        assertEquals(lons.indices.sumOf { lons[it] * weights[it] } / weights.sum(), location.longitude, 1e-6)

        // the first step the user takes moves the location a step length (0.55 m by default) along the bearing, north
        // (the Wi-Fi fixes that follow move it on their own)
        device.walk()
        // Only the first two locations are compared, so fixes that arrive later do not affect the
        // check.
        device.await("a step") { listener.locations.size >= 2 }
        val (first, second) = listener.locations.subList(0, 2)
        // GeoMath.haversine gives the distance in metres between the first two locations, which
        // must be 0.55 ± 0.01.
        assertEquals(0.55, GeoMath.haversine(first.latitude, first.longitude, second.latitude, second.longitude), 0.01)
        // A step north can only raise the latitude.
        assertTrue(second.latitude > first.latitude)

        assertTrue(client.removePositioningListener(listener))
        // Removing a listener that is no longer registered returns false.
        assertFalse(client.removePositioningListener(listener))
    }

    @Test
    fun startAtAGivenLocationThenRefreshAndStop() {
        client.addPositioningListener(listener)
        val floor1 = BramerelFloor("f-harbour-1", 1, "1", BramerelFloor.Type.FLOOR)
        // a building without its floor names no place
        assertFalse(client.startWithInitialLocation(BramerelLocation("v-harbour", "b-harbour-main", null, LatLng(22.2815, 114.1733), 5f, 0)))
        assertFalse(client.refreshLocation())

        // With the floor given, the first reported location is exactly the given point, to 1e-9.
        assertTrue(client.startWithInitialLocation(BramerelLocation("v-harbour", "b-harbour-main", floor1, LatLng(22.2815, 114.1733), 5f, 0)))
        device.await("a location") { listener.locations.isNotEmpty() }
        val location = listener.locations.first()
        assertEquals(floor1, location.bramerelFloor)
        assertEquals(22.2815, location.latitude, 1e-9)
        assertEquals(114.1733, location.longitude, 1e-9)
        // A refresh is accepted while running.
        assertTrue(client.refreshLocation())

        assertTrue(client.stop())
        device.await("the stop") { client.getState() == PositioningState.STOPPED }
        // Stop moves through STOPPING to STOPPED, and the recorder saw every state in order.
        assertEquals(listOf(PositioningState.INITIALIZING, PositioningState.RUNNING, PositioningState.STOPPING, PositioningState.STOPPED), listener.states)
        assertFalse(client.stop())
    }

    @Test
    fun aStartAfterAStopLocatesAgain() {
        client.addPositioningListener(listener)
        assertTrue(client.start())
        device.await("a location") { listener.locations.isNotEmpty() }
        assertTrue(client.stop())
        device.await("the stop") { client.getState() == PositioningState.STOPPED }

        // Only the locations are cleared, so the next wait needs a location from the second run,
        // while states keep the whole history for the check below.
        listener.locations.clear()
        assertTrue(client.start())
        device.await("a location") { listener.locations.isNotEmpty() }
        assertEquals(listOf(PositioningState.INITIALIZING, PositioningState.RUNNING, PositioningState.STOPPING,
            PositioningState.STOPPED, PositioningState.INITIALIZING, PositioningState.RUNNING), listener.states)
    }

    @Test
    fun aRunAfterAStopStillWritesItsRecords() {
        // each run seals its own session key into the records
        val keys = File(device.app.filesDir, "bramerel/3.1.0/positioning/PositioningBehaviors/${LocalDate.now()}/aesKey")
        client.addPositioningListener(listener)
        assertTrue(client.start())
        device.await("the run") { listener.states.contains(PositioningState.RUNNING) }
        assertTrue(client.stop())
        device.await("the stop") { client.getState() == PositioningState.STOPPED }
        assertTrue(client.start())
        // list() is null until the folder exists; the wait ends once the second run's entry
        // appears next to the first.
        device.await("the second run's key") { keys.list()?.size == 2 }
    }

    @Test
    fun settingsAreTakenWhileStoppedAndReadBack() {
        // Defaults: PEDESTRIAN, a 0.55 m step, no custom mode, and a magnetic accuracy threshold
        // of 2.
        assertEquals(UserMode.PEDESTRIAN, client.getUserMode())
        assertTrue(client.setUserMode(UserMode.WHEELCHAIR))
        assertEquals(UserMode.WHEELCHAIR, client.getUserMode())
        assertTrue(client.setUserMode(UserMode.PEDESTRIAN))
        assertEquals(0.55, client.getStepLength(), 0.0)
        // a step is 0.3 m to 1.2 m long
        assertFalse(client.setStepLength(0.29))
        assertFalse(client.setStepLength(1.21))
        assertTrue(client.setStepLength(0.3))
        assertTrue(client.setStepLength(1.2))
        assertTrue(client.setStepLength(0.7))
        assertEquals(0.7, client.getStepLength(), 0.0)
        assertNull(client.getCustomizedPositioningMode())
        assertTrue(client.setCustomizedPositioningMode(PositioningMode.ADAPTIVE_MODE))
        assertEquals(PositioningMode.ADAPTIVE_MODE, client.getCustomizedPositioningMode())
        // Passing null clears the custom mode.
        assertTrue(client.setCustomizedPositioningMode(null))
        assertNull(client.getCustomizedPositioningMode())
        assertEquals(2, client.getMagneticFieldAccuracyAcceptanceThreshold())
        assertTrue(client.setMagneticFieldAccuracyAcceptanceThreshold(3))
        assertEquals(3, client.getMagneticFieldAccuracyAcceptanceThreshold())

        client.addPositioningListener(listener)
        assertTrue(client.start())
        // Once a start has begun, every setter returns false, and the lines after it check that no
        // value changed.
        device.await("the start") { listener.states.isNotEmpty() }
        assertFalse(client.setUserMode(UserMode.WHEELCHAIR))
        assertFalse(client.setStepLength(0.8))
        assertFalse(client.setCustomizedPositioningMode(PositioningMode.BASIC_MODE))
        assertFalse(client.setMagneticFieldAccuracyAcceptanceThreshold(1))
        assertEquals(UserMode.PEDESTRIAN, client.getUserMode())
        assertEquals(0.7, client.getStepLength(), 0.0)
        assertNull(client.getCustomizedPositioningMode())
        assertEquals(3, client.getMagneticFieldAccuracyAcceptanceThreshold())
        // the compass reports medium accuracy (2), below the threshold now
        device.await("the feedback") { listener.feedback.isNotEmpty() }
        assertEquals(UserFeedbackCode.POOR_BEARING_ACCURACY, listener.feedback.first().code)
    }

    @Test
    fun refreshIsRefusedOnceTheWifiScanQuotaIsSpent() {
        // three scans in the last minute: the start's global fix takes the fourth of two minutes' four
        val now = System.currentTimeMillis()
        // wstcKey holds the times of past scans in epoch ms, comma-separated; here there are
        // three, 60 s, 50 s and 40 s ago.
        runBlocking { device.app.dataStore.edit { it[PreferenceKeys.wstcKey] = "${now - 60_000},${now - 50_000},${now - 40_000}" } }
        client.addPositioningListener(listener)
        // BASIC_MODE is set before the start, so the recorder's only mode is BASIC_MODE.
        assertTrue(client.setCustomizedPositioningMode(PositioningMode.BASIC_MODE))
        assertTrue(client.start())
        device.await("a location") { listener.locations.isNotEmpty() }
        assertEquals(listOf(PositioningMode.BASIC_MODE), listener.modes)

        // The refusal is returned at once, and the reason arrives later as feedback.
        assertFalse(client.refreshLocation())
        device.await("the feedback") { listener.feedback.isNotEmpty() }
        val feedback = listener.feedback.first()
        assertEquals(UserFeedbackType.ERROR_LEVEL2, feedback.type)
        assertEquals(UserFeedbackCode.REFRESH_LOCATION_NOT_READY, feedback.code)
        // the oldest scan leaves the window 60 s from now, rounded up to whole seconds
        val seconds = Regex("\\d+").find(feedback.message)!!.value.toInt()
        assertTrue("$seconds s", seconds in 55..60)
        // Only one scan started during the test, and it was the start's own; the refused refresh
        // started none.
        assertEquals(1, Device.scans)
    }

    @Test
    fun adaptiveModeLocatesOnTheFloorWhoseAccessPointsAreHeard() {
        client.addPositioningListener(listener)
        assertTrue(client.setCustomizedPositioningMode(PositioningMode.ADAPTIVE_MODE))
        assertTrue(client.start())
        device.await("the run") { listener.states.contains(PositioningState.RUNNING) }
        // The walk begins only after RUNNING, and the location is awaited while steps are coming
        // in.
        device.walk()
        device.await("a location") { listener.locations.isNotEmpty() }
        assertEquals(listOf(PositioningMode.ADAPTIVE_MODE), listener.modes)
        assertEquals(listOf(PositioningState.INITIALIZING, PositioningState.RUNNING), listener.states)
        assertEquals("f-harbour-g", listener.locations.first().bramerelFloor!!.id)
    }

    @Test
    fun checkReadinessNamesWhatIsMissingAndAStartWithoutItStops() {
        // A fully ready device reports no problems.
        assertEquals(emptyList<UserFeedbackInfo>(), readiness())

        // Three problems at once: offline, fine location denied, and Wi-Fi off through the system
        // broadcast.
        device.online(false)
        shadowOf(device.app as Application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        device.wifi(false)
        val missing = readiness()
        // The problems are listed in this fixed order, one code each, all at ERROR_LEVEL3.
        assertEquals(
            listOf(UserFeedbackCode.NETWORK_UNAVAILABLE, UserFeedbackCode.FINE_LOCATION_PERMISSION_NOT_PROVIDED, UserFeedbackCode.WIFI_SCAN_DISABLED),
            missing.map { it.code })
        assertTrue(missing.all { it.type == UserFeedbackType.ERROR_LEVEL3 })

        // ready restores the network, the permission and Wi-Fi, so removing the Wi-Fi service
        // leaves NO_WIFI_SERVICE as the only problem.
        device.ready()
        device.withoutWifi()
        assertEquals(listOf(UserFeedbackCode.NO_WIFI_SERVICE), readiness().map { it.code })

        client.addPositioningListener(listener)
        // start is still accepted here, and the run then stops by itself, giving that single
        // feedback and no location.
        assertTrue(client.start())
        device.await("the stop") { listener.states.lastOrNull() == PositioningState.STOPPED }
        assertEquals(listOf(UserFeedbackCode.NO_WIFI_SERVICE), listener.feedback.map { it.code })
        assertTrue(listener.locations.isEmpty())
    }

    @Test
    fun wifiLossStopsPositioningAndTheRunLeavesEncryptedRecords() {
        client.addPositioningListener(listener)
        assertTrue(client.start())
        device.await("a location") { listener.locations.isNotEmpty() }
        // Wi-Fi turns off while running, which must stop the run with WIFI_SCAN_DISABLED as the
        // only feedback.
        device.wifi(false)
        device.await("the stop") { listener.states.lastOrNull() == PositioningState.STOPPED }
        assertEquals(listOf(UserFeedbackCode.WIFI_SCAN_DISABLED), listener.feedback.map { it.code })

        // today's diagnostic records: each line IV and cipher text in Base64, the session keys sealed with RSA
        val today = LocalDate.now()
        // listFiles is non-null only if today's log folder exists, so a run that wrote nothing
        // fails here.
        val logs = File(device.app.filesDir, "bramerel/3.1.0/logs/$today").listFiles()!!
        val lines = logs.filter { it.name.endsWith("_encrypted.log") }.flatMap { it.readLines() }
        assertTrue(lines.isNotEmpty())
        // Each decoded line is at least 32 bytes and a multiple of 16, for example 48 bytes is a
        // 16-byte IV followed by two 16-byte blocks.
        assertTrue(lines.all { Base64.getDecoder().decode(it).size.let { n -> n >= 32 && n % 16 == 0 } })
        // No line holds the plain word "Positioning", so the text was not written unencrypted.
        assertFalse(lines.any { it.contains("Positioning") })
        // Every sealed key file is exactly 256 bytes, the size of one block from a 2048-bit RSA
        // key.
        assertTrue(logs.filter { it.name.endsWith("_4log_encrypted.pem") }.all { it.length() == 256L })
        // Today's folder is the only local record the issue-report client lists.
        assertEquals(listOf(Record(today)), BramerelIssueReportClient.getInstance(device.app).listLocalRecords())
    }

    @Test
    fun aLostNetworkStopsPositioning() {
        client.addPositioningListener(listener)
        assertTrue(client.start())
        device.await("the run") { listener.states.contains(PositioningState.RUNNING) }
        // loseNetwork takes the device offline and calls onLost on every registered network
        // callback.
        device.loseNetwork()
        device.await("the stop") { listener.states.lastOrNull() == PositioningState.STOPPED }
        assertEquals(listOf(UserFeedbackCode.NETWORK_UNAVAILABLE), listener.feedback.map { it.code })
    }

    @Test
    fun aStartWithTheScanQuotaSpentIsToldWhenWifiIsReady() {
        // four scans, the oldest 118 s ago: the next one is allowed in about 2 s
        val now = System.currentTimeMillis()
        // (115..118).reversed() stores scans 118, 117, 116 and 115 s ago, four in the two-minute
        // window, so the oldest leaves it in about 2 s.
        runBlocking { device.app.dataStore.edit { it[PreferenceKeys.wstcKey] = (115..118).reversed().joinToString(",") { "${now - it * 1000}" } } }
        client.addPositioningListener(listener)
        assertTrue(client.start())
        device.await("the feedback") { listener.feedback.isNotEmpty() }
        val feedback = listener.feedback.first()
        // A start blocked by the quota gives ERROR_LEVEL3 WIFI_NOT_READY, with a wait of 1–2 s in
        // its message, and then stops without any location.
        assertEquals(UserFeedbackType.ERROR_LEVEL3, feedback.type)
        assertEquals(UserFeedbackCode.WIFI_NOT_READY, feedback.code)
        assertTrue(feedback.message, Regex("\\d+").find(feedback.message)!!.value.toInt() in 1..2)
        device.await("the stop") { listener.states.lastOrNull() == PositioningState.STOPPED }
        assertTrue(listener.locations.isEmpty())
    }

    /**
     * items!! relies on checkReadiness calling back before it returns; if it did not, this would
     * throw a NullPointerException.
     */
    private fun readiness(): List<UserFeedbackInfo> {
        var items: List<UserFeedbackInfo>? = null
        client.checkReadiness { items = it }
        return items!!
    }

    class Recorder : BramerelPositioningListener {
        /**
         * Synchronized lists, so the test thread can read them while the SDK's callbacks add to
         * them.
         */
        val locations: MutableList<BramerelLocation> = Collections.synchronizedList(ArrayList())
        val states: MutableList<PositioningState> = Collections.synchronizedList(ArrayList())
        val modes: MutableList<PositioningMode> = Collections.synchronizedList(ArrayList())
        val bearings: MutableList<Float> = Collections.synchronizedList(ArrayList())
        val feedback: MutableList<UserFeedbackInfo> = Collections.synchronizedList(ArrayList())

        override fun onLocationChange(location: BramerelLocation) { locations += location }
        override fun onStateChange(state: PositioningState) { states += state }
        override fun onPositioningModeChange(mode: PositioningMode) { modes += mode }
        override fun onBearingChange(bearing: Float) { bearings += bearing }
        override fun onFeedback(userFeedbackInfo: UserFeedbackInfo) { feedback += userFeedbackInfo }
        /**
         * Wheelchair speed is not recorded; no test here checks it.
         */
        override fun onWheelchairSpeedChange(speed: Float) {}
    }
}
