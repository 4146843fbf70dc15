package com.bramerel.positioning

import android.Manifest
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.bramerel.server.MapServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowWifiManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import androidx.datastore.preferences.core.edit
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlin.math.PI
import kotlin.math.sin

/**
 * The phone that the positioning tests hold, played by Robolectric's shadows: permissions, the
 * network, Wi-Fi with the scan it answers, and the sensors with the readings they send while the
 * test waits; plus the map server's stand-in (the app's settings point at it) with the venue data.
 */
class Device : AutoCloseable {
    val app: Context = RuntimeEnvironment.getApplication()
    val uploads: File = File(app.cacheDir, "map-server-uploads")
    val server = MapServer(0, uploads).also { PositioningApp.server = it }
    private val sensorManager = app.getSystemService(SensorManager::class.java)!!
    private val wifiManager = app.getSystemService(WifiManager::class.java)!!
    private val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
    private val networkInfo = connectivity.activeNetworkInfo
    private val sensors = HashMap<Int, Sensor>()
    private var walking = false
    private var steps = 0L

    /** A ready phone: location permitted, online, Wi-Fi on and hearing the ground floor's access points. */
    fun ready(): Device {
        scans = 0
        runBlocking { app.dataStore.edit { it.clear() } }
        shadowOf(app as android.app.Application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
        )
        online(true)
        wifiManager.isWifiEnabled = true
        hear("02:1b:00:00:00:01" to -50, "02:1b:00:00:00:02" to -62, "02:1b:00:00:00:03" to -70, "02:1b:00:00:01:01" to -85)
        for (type in SENSORS) {
            sensors[type] = ShadowSensor.newInstance(type).also { shadowOf(sensorManager).addSensor(it) }
        }
        return this
    }

    fun online(on: Boolean) {
        shadowOf(connectivity).setActiveNetworkInfo(if (on) networkInfo else null)
        shadowOf(connectivity).setDefaultNetworkActive(on)
        if (on) {
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        }
    }

    /** Wi-Fi switched on or off (without scanning while off), as the system announces it. */
    fun wifi(on: Boolean) {
        wifiManager.isWifiEnabled = on
        shadowOf(wifiManager).setIsScanAlwaysAvailable(on)
        app.sendBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(
            WifiManager.EXTRA_WIFI_STATE, if (on) WifiManager.WIFI_STATE_ENABLED else WifiManager.WIFI_STATE_DISABLED))
    }

    /** The default network goes away, as the system tells its callbacks. */
    fun loseNetwork() {
        val network = connectivity.activeNetwork!!
        online(false)
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
    }

    /** A phone without Wi-Fi. */
    fun withoutWifi() {
        Shadow.extract<ShadowContextImpl>((app as android.app.Application).baseContext).removeSystemService(Context.WIFI_SERVICE)
    }

    /** The access points (BSSID to RSSI) that the next Wi-Fi scans answer. */
    fun hear(vararg aps: Pair<String, Int>) {
        shadowOf(wifiManager).setScanResults(aps.map { (bssid, rssi) ->
            ShadowScanResult.newInstance("venue", bssid, "[ESS]", rssi, 2412)
        })
    }

    /** Steps at about 2 Hz from now on: the accelerometer's vertical axis swings by 8 m/s². */
    fun walk() {
        walking = true
    }

    /** Runs the main looper and sends the sensors' readings (50 Hz) until the condition holds or 20 s pass. */
    fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            tick()
            Thread.sleep(20)
        }
    }

    private fun tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        val now = SystemClock.elapsedRealtimeNanos()
        val t = steps++ * 0.02
        val vertical = if (walking) 9.81f + 8f * sin(2 * PI * 2 * t).toFloat() else 9.81f
        val readings = mapOf(
            Sensor.TYPE_ACCELEROMETER to floatArrayOf(0f, 0f, vertical),
            Sensor.TYPE_GRAVITY to floatArrayOf(0f, 0f, 9.81f),
            Sensor.TYPE_LINEAR_ACCELERATION to floatArrayOf(0f, 0f, vertical - 9.81f),
            Sensor.TYPE_GAME_ROTATION_VECTOR to floatArrayOf(0f, 0f, 0f, 1f),
            Sensor.TYPE_ROTATION_VECTOR to floatArrayOf(0f, 0f, 0f, 1f, 0f),
            Sensor.TYPE_MAGNETIC_FIELD to floatArrayOf(0f, 22f, -40f),
            Sensor.TYPE_GYROSCOPE to floatArrayOf(0f, 0f, 0f),
            Sensor.TYPE_PRESSURE to floatArrayOf(1013.25f),
        )
        for ((type, values) in readings) {
            val sensor = sensors[type] ?: continue
            shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(now)
                    .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM).build()
            )
        }
    }

    override fun close() {
        server.close()
        PositioningApp.server = null
    }

    /**
     * Wi-Fi as a phone has it: scanning is throttled, and each scan that starts answers half a second
     * later with the results set by [hear], stamped anew, in a broadcast that says they are updated;
     * the results are read as copies, as they come from the system.
     */
    @Implements(WifiManager::class)
    class ScanningWifiManager : ShadowWifiManager() {
        @Implementation
        override fun getScanResults(): List<ScanResult>? = super.getScanResults()?.map(::ScanResult)

        @Implementation
        override fun startScan(): Boolean {
            scans++
            val results = super.getScanResults() ?: return false
            results.forEach { it.timestamp = SystemClock.elapsedRealtime() * 1000 }
            // a scan takes its time
            Handler(Looper.getMainLooper()).postDelayed({
                RuntimeEnvironment.getApplication().sendBroadcast(
                    Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true)
                )
            }, 500)
            return true
        }

        @Implementation
        fun isScanThrottleEnabled(): Boolean = true
    }

    companion object {
        /** The Wi-Fi scans started since the test began. */
        @Volatile
        var scans = 0

        val SENSORS = listOf(
            Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GRAVITY, Sensor.TYPE_LINEAR_ACCELERATION,
            Sensor.TYPE_GAME_ROTATION_VECTOR, Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_MAGNETIC_FIELD,
            Sensor.TYPE_GYROSCOPE, Sensor.TYPE_PRESSURE, Sensor.TYPE_STEP_COUNTER,
        )
    }
}
