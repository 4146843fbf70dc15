/*
 * Provides one process-wide calibration client that wraps a CalibrationManager and passes its
 * engine callbacks on to weakly held listeners. getInstance builds the client once, and init
 * registers the internal listener with the manager. The success, stop and feedback events walk the
 * listener set and drop any reference whose listener has been collected. The control calls forward
 * to the manager or to its positioningManager.
 */
package com.bramerel.positioning.api.calibration

import android.content.Context
import com.bramerel.positioning.CalibrationListener2
import com.bramerel.positioning.CalibrationManager
import com.bramerel.positioning.CalibrationResult
import com.bramerel.positioning.PreferencesEditCoroutine
import com.bramerel.positioning.StepDetectionResult
import com.bramerel.positioning.StepLengthEstimationResult
import com.bramerel.positioning.StepwisePressureCalibrationResult
import com.bramerel.positioning.api.UserFeedbackInfo
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet
import java.util.function.Consumer
import kotlinx.coroutines.runBlocking

class BramerelCalibrationClient private constructor(context: Context) {
    /**
     * Weak references let a listener be garbage collected without unregistering.
     * CopyOnWriteArraySet iterates over a snapshot, so the callbacks can remove entries during the
     * loop.
     */
    private val bramerelCalibrationListeners = CopyOnWriteArraySet<WeakReference<BramerelCalibrationListener>>()
    private val mCalibrationEngineProxy: CalibrationManager

    private val calibrationEngineListener: CalibrationListener2 = object : CalibrationListener2 {
        override fun onCalibrationResult(r: CalibrationResult) {
            // do nothing
        }

        override fun onCalibrationSuccess() {
            val iterator = bramerelCalibrationListeners.iterator()
            while (iterator.hasNext()) {
                val pl = iterator.next()
                // A live listener is called. A cleared reference falls through the elvis operator
                // and is removed. The two callbacks below repeat this pattern.
                pl.get()?.onCalibrationSuccess() ?: bramerelCalibrationListeners.remove(pl)
            }
        }

        override fun onCalibrationStopped() {
            val iterator = bramerelCalibrationListeners.iterator()
            while (iterator.hasNext()) {
                val pl = iterator.next()
                pl.get()?.onCalibrationStopped() ?: bramerelCalibrationListeners.remove(pl)
            }
        }

        override fun onUserFeedback(userFeedbackInfo: UserFeedbackInfo) {
            val iterator = bramerelCalibrationListeners.iterator()
            while (iterator.hasNext()) {
                val pl = iterator.next()
                pl.get()?.onFeedback(userFeedbackInfo) ?: bramerelCalibrationListeners.remove(pl)
            }
        }
    }

    init {
        mCalibrationEngineProxy = CalibrationManager(context)
        mCalibrationEngineProxy.registerListener(calibrationEngineListener)
    }

    companion object {
        /**
         * Volatile makes a published instance visible to the unsynchronized first read in
         * getInstance.
         */
        @Volatile
        private var INSTANCE: BramerelCalibrationClient? = null

        @JvmStatic
        fun getInstance(context: Context): BramerelCalibrationClient {
            // The second null check inside the lock stops two threads that both saw null from each
            // building a client. applicationContext keeps the singleton from holding an Activity.
            return INSTANCE ?: synchronized(BramerelCalibrationClient::class.java) {
                INSTANCE ?: BramerelCalibrationClient(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    /**
     * Listeners are compared by equality against their live referents, so adding the same listener
     * twice returns false and keeps one entry.
     */
    fun addCalibrationListener(listener: BramerelCalibrationListener): Boolean {
        for (pl in bramerelCalibrationListeners) {
            if (pl.get() == listener) {
                return false
            }
        }
        return bramerelCalibrationListeners.add(WeakReference(listener))
    }

    fun removeCalibrationListener(listener: BramerelCalibrationListener): Boolean {
        // The result counts only removed entries that still point at listener, so a call that
        // purges only dead references returns false.
        val iterator = bramerelCalibrationListeners.iterator().asSequence().filter { it.get() == listener || it.get() == null }.toList()
        // every matching or cleared reference is removed, not only the first one
        return iterator.count { bramerelCalibrationListeners.remove(it) && it.get() == listener } > 0
    }

    fun checkReadiness(callback: Consumer<List<UserFeedbackInfo>>) {
        mCalibrationEngineProxy.collectFeedback({
            callback.accept(emptyList())
        }) { list ->
            callback.accept(list)
        }
    }

    fun start(): Boolean {
        return mCalibrationEngineProxy.stopIfIdle()
    }

    fun stop(): Boolean {
        return mCalibrationEngineProxy.positioningManager.requestStop { }
    }

    /**
     * Only when the manager is stopped does this overwrite the stored calibration with a fixed
     * default result (empty name, zero value). Otherwise it returns false and writes nothing.
     */
    fun reset(): Boolean {
        val manager = mCalibrationEngineProxy.positioningManager
        if (manager.isStopped) {
            val dataStore = manager.dataStore
            // default calibration values
            val result = CalibrationResult(
                "",
                0.0,
                StepDetectionResult(
                    "1.4".toDouble(),
                    "25.0".toDouble(),
                    "300".toDouble(),
                    "1500".toDouble(),
                    "60".toInt()
                ),
                StepLengthEstimationResult("0.55".toDouble(), "0.05".toDouble()),
                StepwisePressureCalibrationResult("0.005".toDouble())
            )
            // runBlocking holds the calling thread until PreferencesEditCoroutine.run returns, so
            // true comes back only after the write.
            runBlocking {
                PreferencesEditCoroutine(dataStore, result).run()
            }
            return true
        }
        return false
    }

    /**
     * Reports calibrating whenever the manager is not stopped. In that same state, reset refuses
     * to write.
     */
    fun isCalibrating(): Boolean {
        return !mCalibrationEngineProxy.positioningManager.isStopped
    }

    fun finishAndCalibrate(calibratorName: String, calibratorHeight: Double): Boolean {
        return mCalibrationEngineProxy.positioningManager.startCalibration(calibratorName, calibratorHeight)
    }

    override fun toString(): String {
        return "BramerelCalibrationClient"
    }
}
