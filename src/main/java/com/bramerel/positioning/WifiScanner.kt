/*
 * Runs Wi-Fi scanning on the task processor. It registers receivers for scan results and Wi-Fi
 * on/off changes, gates scans through the ScanThrottler quota, and turns raw ScanResult lists into
 * WifiReading objects. Notifications pass through each running SensorHub to its SensorListener
 * callbacks. initTaskProcessor must run before doStart, because it assigns params and loads the
 * stored scan timestamps that the quota checks use. Only releaseTaskProcessor unregisters the
 * receivers.
 */
package com.bramerel.positioning

import android.content.Context
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.SystemClock
import kotlinx.coroutines.runBlocking

class WifiScanner(
    context: Context,
    serviceCtx: ServiceRegistry,
    scheduler: TaskScheduler,
    private val appState: PositioningManager
) : AbstractWifiSensor(serviceCtx, scheduler, context) {

    /**
     * Set in initTaskProcessor and reset in doStart, so init must run before start.
     */
    @Volatile
    private lateinit var params: WifiSensorParams
    val wifiManager: WifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
    val pollTaskId = "wifi_quota_poll_task_id"
    private val stateReceiver = WifiStateReceiver(this)
    private val scanReceiver = ScanResultReceiver(this)
    /**
     * Keyed by BSSID and starts empty, which turns off filtering in buildResults. buildResults
     * reads this map but does not update it.
     */
    var knownResults = mapOf<String, ScanResult>()
    val quotaSampler = ScanThrottler(this)

    override fun initTaskProcessor() {
        super.initTaskProcessor()
        params = appState.scanSettings
        // loaded before the first scan, whose quota check writes the list back
        runBlocking {
            // Blocks the initializing thread until the timestamps are loaded.
            quotaSampler.loadTimestamps()
        }
    }

    override fun releaseTaskProcessor() {
        super.releaseTaskProcessor()
        // unregister listeners
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, for example when release runs without a prior doStart. That exception is
            // swallowed here.
            context.unregisterReceiver(scanReceiver)
            context.unregisterReceiver(stateReceiver)
        } catch (_: IllegalArgumentException) {
        }
    }

    override fun doStop() {
    }

    override fun doStart() {
        WifiSensorParams.reset()

        val scanIntentFilter = IntentFilter().apply {
            addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        }
        // Both receivers stay registered through doStop, and only releaseTaskProcessor
        // unregisters them.
        context.registerReceiver(scanReceiver, scanIntentFilter)

        // listen for device's wifi toggle changes
        val stateIntentFilter = IntentFilter().apply {
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        }
        context.registerReceiver(stateReceiver, stateIntentFilter)

        // The first task only reports the current quota to listeners and starts no scan.
        execute {
            pollQuota(this)
        }
    }

    override fun stopSampling() {
        // Only a running sensor that is currently sampling changes state, so repeated calls send
        // onStop once.
        if (isRunning() && samplingState == SamplingState.SAMPLING_STARTED) {
            samplingState = SamplingState.SAMPLING_STOPPED
            for (listener in eventListeners) {
                val relay = listener as SensorHub
                if (relay.isRunning()) {
                    for (callback in relay.eventListeners) {
                        (callback as SensorListener).onStop()
                    }
                }
            }
        }
    }

    fun notifyQuotaChanged(quota: Int, reset: Long) {
        for (listener in eventListeners) {
            val relay = listener as SensorHub
            if (relay.isRunning()) {
                for (callback in relay.eventListeners) {
                    (callback as SensorListener).onCountUpdate(quota, reset)
                }
            }
        }
    }

    /**
     * Drops results that are unchanged against knownResults and keeps one entry per BSSID/SSID
     * pair. It converts ScanResult.timestamp, which is microseconds since boot, to wall-clock
     * milliseconds. For example, with now=1,000,000 ms, elapsedRealtime=400,000 ms and
     * timestamp=350,000,000 µs, the result is 1,000,000-400,000+350,000=950,000 ms, which is 50 s
     * before now.
     */
    fun buildResults(
        results: List<ScanResult>,
        timestamp: Long,
        quotaExceeded: Boolean
    ): WifiReading {
        val total = results.size
        // filter out unchanged results
        val filtered = filterKnown(results, knownResults)
        // merge results from the same BSSID
        val readingsById = LinkedHashMap<MacAddress, SignalAttributes>()
        for (r in filtered) {
            readingsById.compute(MacAddress(r.BSSID, r.SSID)) { _, existing ->
                if (existing == null || r.timestamp > existing.systemTime) {
                    SignalAttributes(r.level, r.frequency, r.timestamp,
                        System.currentTimeMillis() - SystemClock.elapsedRealtime() + r.timestamp / 1000)
                } else {
                    existing
                }
            }
        }

        // The final flag is false only when no result was filtered out and the quota was exceeded.
        // Both time fields receive the same timestamp.
        return WifiReading(
            timestamp,
            timestamp,
            readingsById,
            filtered.size != total || !quotaExceeded
        )
    }

    fun scheduleScan() = execute {
        requestScan(this)
    }

    private fun scheduleSamplingChange() = execute {
        onSamplingChanged(this)
    }

    companion object {
        /**
         * Does not scan itself; it queues onSamplingChanged as a further task.
         */
        private fun requestScan(scanner: WifiScanner) {
            scanner.scheduleSamplingChange()
        }

        private fun onSamplingChanged(scanner: WifiScanner) {
            // check for allowance
            val (goAhead, result) = scanner.quotaSampler.tryStartScan()
            if (goAhead) {
                // Only the sampling state is set here; no WifiManager scan is started in this
                // code.
                scanner.samplingState = SamplingState.SAMPLING_STARTED
            } else {
                for (listener in scanner.eventListeners) {
                    val relay = listener as SensorHub
                    if (relay.isRunning()) {
                        for (callback in relay.eventListeners) {
                            (callback as SensorListener).onDelay(result.second)
                        }
                    }
                }
            }
            // notify listeners if scan is allowed or not
            scanner.notifyQuotaChanged(result.first, result.second)
            // With no quota left, the throttler is asked to schedule a later scan.
            if (result.first == 0) {
                scanner.quotaSampler.scheduleScan()
            }
        }

        private fun pollQuota(scanner: WifiScanner) {
            val (sampled, timestamp) = scanner.quotaSampler.checkQuota(System.currentTimeMillis())
            scanner.notifyQuotaChanged(sampled, timestamp)
        }

        private fun filterKnown(
            withNew: List<ScanResult>, known: Map<String, ScanResult>
        ): List<ScanResult> = withNew.takeIf {
            known.isEmpty()
        } ?: withNew.toMutableList().apply {
            removeIf { isUnchanged(known, it) }
        }

        private fun isUnchanged(
            known: Map<String, ScanResult>, new: ScanResult
        ) = known[new.BSSID]?.timestamp == new.timestamp
    }
}
