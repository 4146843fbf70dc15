package com.bramerel.positioning

import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Implementation notes:
 * - By default a single app can scan up to 4 times per 2 minutes
 *
 */
class ScanThrottler(
    private val scanner: WifiScanner
) {

    /**
     * Timestamps are appended in time order, so first() is the oldest.
     */
    val scanTimestamps = LinkedBlockingQueue<Long>() // ts of the last 4 scans
    val preferences = scanner.context.dataStore

    /**
     * True only if scan started (or the request has been placed into scan queue) successfully
     */
    fun tryStartScan(): Pair<Boolean, Pair<Int, Long>> {
        val now = System.currentTimeMillis()
        val (quota, window) = checkQuota(now)
        // -1 means throttling is off, so scanning is not limited.
        val canScanImmediately = quota > 0 || quota == -1
        // A timestamp is recorded only when startScan returns true; a rejected call uses no quota.
        return if (canScanImmediately && scanner.wifiManager.startScan()) {
            // NOTE 估算调节量,没有添加系统推迟扫描请求的时长数据
            // 安卓系统限制扫描
            scanTimestamps += System.currentTimeMillis()
            val newQuotaWindow = checkQuota(System.currentTimeMillis())
            true to newQuotaWindow
        } else {
            // On failure the caller gets the quota and window computed before the attempt.
            false to (quota to window)
        }
    }

    fun checkQuota(now: Long): Pair<Int, Long> {
        return if (HardwareUtils.isWifiScanThrottled(scanner.context)) {
            // Wi-Fi scan throttle has been enabled
            scanTimestamps.removeIf { it.isOutdated(now) }

            // Blocks the calling thread until this coroutine completes.
            runBlocking(Dispatchers.IO, SaveScanTimestampsCoroutine(this))

            if (scanTimestamps.size < 4) {
                // Quota: 4 scans per 2 minutes, showing windows of last 4 timestamps
                (4 - scanTimestamps.size) to 0L
            } else {
                // Can scan 0 times for the scan window (remove phase could have removed some timestamps)
                0 to 2 * 60 * 1000L - (now - scanTimestamps.first())
            }
        } else {
            // Wi-Fi scan throttling is not enabled, no quota applies
            -1 to 0L
        }
    }

    suspend fun loadTimestamps() {
        // Clearing first makes a reload replace the timestamps rather than add to them.
        scanTimestamps.clear()
        val values = preferences.data.first()
        val timestamps = values[PreferenceKeys.wstcKey]
        if (!timestamps.isNullOrBlank()) {
            // Stored as a comma-separated list; an entry that is not a number throws
            // NumberFormatException.
            timestamps.split(",").forEach { scanTimestamps += it.toLong() }
        }
    }

    /**
     * Schedules the quota polling task unless one is already active.
     */
    fun scheduleScan() {
        scanner.cancelDelayTask(scanner.pollTaskId)
        // This must be done only if there are no active tasks
        if (scanner.isRunning()) {
            val processor = scanner.taskProcessor
            if (processor != null) {
                val job = processor.scheduleTasks[scanner.qualifyTaskName(scanner.pollTaskId)] as kotlinx.coroutines.Job?
                if (job != null && job.isActive) {
                    return
                }
            }
        }
        // Each run reports the current quota; the task cancels itself once quota is nonzero,
        // meaning available or unthrottled (-1).
        scanner.submitScheduleTask(scanner.pollTaskId, 1000, 1000) {
            val (quota, window) = checkQuota(System.currentTimeMillis())
            scanner.notifyQuotaChanged(quota, window)
            if (quota != 0) scanner.cancelScheduleTask(scanner.pollTaskId)
        }
    }

    /**
     * A timestamp exactly 120000 ms old is still counted; only older ones drop out.
     */
    private fun Long.isOutdated(now: Long): Boolean {
        return now - this > 2 * 60 * 1000L
    }
}
