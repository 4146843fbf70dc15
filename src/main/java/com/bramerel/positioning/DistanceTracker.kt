/*
 * Turns queued pressure readings into smoothed averages and passes them to listeners once a stable
 * reference value is found. onUpdate queues throttled readings. onSensorSample drains them into
 * one mean, smooths it, and feeds updateStableEstimate until converged. After that it forwards
 * each smoothed value together with the stable one. doStop clears the convergence state so the
 * next run searches again.
 */
package com.bramerel.positioning

import com.google.common.util.concurrent.AtomicDouble

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class DistanceTracker(
    engine: ServiceRegistry,
    taskConfig: ThrottledEventCounter,
    private val positioningManager: PositioningManager
) :
    LifecycleComponent(DistanceTracker::class.java.simpleName, engine, taskConfig), SensorListener,
    SensorDataListener2, LocationListener {

    private val pressureReadings = ConcurrentLinkedQueue<PressureReading>()
    @Volatile
    private lateinit var params: StepwisePressureParams
    @Volatile
    private var lastSampleTime: Long = 0
    private val averagedDistance = AtomicDouble(0.0)
    @JvmField val converged = AtomicBoolean(false)
    private val recentDistances = CopyOnWriteArrayList<Double>()
    private val roundCount = AtomicInteger(0)

    @Volatile
    private lateinit var expnMovingWindow: SmoothingFilter

    companion object {
        /**
         * Reads index 0, so each queued reading needs at least one value.
         */
        private fun firstValue(reading: PressureReading): Float {
            return reading.values[0]
        }
    }

    private val pendingSamples = ConcurrentLinkedQueue<Any>()

    override fun onUpdate(reading: Timestamped) {
        executeIf(reading is PressureReading) {
            run {
                val now = System.currentTimeMillis()
                val dt = now - lastSampleTime
                // Drops readings that arrive 5 ms or less after the last accepted one; the first
                // always passes because lastSampleTime starts at 0.
                if (dt > 5) {
                    lastSampleTime = now
                    pressureReadings.add(reading as PressureReading)
                }
            }
        }
    }

    override fun onSensorSample(ts: Double, deviceUpTimeOffset: Long, stage: Motion) {
        execute {
            run {
                val dateTimeStr = stage.toString()
                val className = name

                // With a zero offset the round is skipped until ten readings have queued; they
                // stay queued for a later call.
                if (deviceUpTimeOffset == 0L) {
                    if (pressureReadings.size < 10) {
                        pressureReadings.size
                        return@execute
                    }

                }

                // For VIRTUAL, readings at the head that are older than deviceUpTimeOffset ms,
                // measured against wall-clock time, are discarded.
                if (stage == Motion.VIRTUAL) {
                    val now = System.currentTimeMillis()
                    while (!pressureReadings.isEmpty()
                        && now - (pressureReadings.peek()?.timestamp ?: 0L)
                        > deviceUpTimeOffset
                    ) {
                        pressureReadings.poll()
                    }
                }

                if (pressureReadings.isEmpty()) {
                    return@execute
                }
                // Snapshot taken before averagePressure clears the queue, so listeners still get
                // this round's readings.
                val items = pressureReadings.toList()

                val avg = averagePressure()
                val smoothed = expnMovingWindow.smooth(avg)
                val result = Pair(avg, smoothed)

                // Until convergence no sample is forwarded; the round that converges sends onReset
                // instead.
                if (!converged.get()) {
                    updateStableEstimate(result)
                    if (converged.get()) {
                        // Every listener must be a SensorDataListener, or this cast throws.
                        for (listener in eventListeners) {
                            (listener as SensorDataListener).onReset()
                        }
                    }
                    return@execute
                }

                for (listener in eventListeners) {
                    (listener as SensorDataListener).onPositionSample(
                        result.second,
                        averagedDistance.get(),
                        items,
                        stage,
                        ts
                    )
                }
            }
        }
    }

    /**
     * Callers must ensure the queue is non-empty, since asDouble throws on an empty average.
     */
    private fun averagePressure(): Double {
        val avg = pressureReadings
            .stream()
            .mapToDouble { firstValue(it).toDouble() }
            .average().asDouble
        pressureReadings.clear()
        return avg
    }

    /**
     * Works in rounds of four smoothed values. A spread under 0.05 makes their median the stable
     * value; otherwise the max and min are dropped and two more values refill the group. Example:
     * [1.00, 1.02, 1.30, 0.90] spreads 0.40, leaving [1.00, 1.02]. After three failed rounds the
     * next call takes the median of the three values then held, so the ninth call since a reset
     * converges at the latest.
     */
    private fun updateStableEstimate(result: Pair<Double, Double>) {
        recentDistances.add(result.second)
        if (roundCount.get() >= 3) {
            val sorted = ArrayList(recentDistances)
            sorted.sort()
            val median = sorted.size.let {
                if (it % 2 == 0) (sorted[it / 2 - 1] + sorted[it / 2]) / 2 else sorted[it / 2]
            }
            averagedDistance.set(median)
            converged.set(true)
            return
        } else {
            if (recentDistances.size == 4) {
                roundCount.incrementAndGet()
                var maxVal = Double.NEGATIVE_INFINITY
                var minVal = Double.POSITIVE_INFINITY
                var maxIdx = 0
                var minIdx = 0
                for (i in 0 until recentDistances.size) {
                    val value = recentDistances[i]
                    if (value > maxVal) {
                        maxVal = value
                        maxIdx = i
                    }
                    if (value < minVal) {
                        minVal = value
                        minIdx = i
                    }
                }
                if (maxVal - minVal < 0.05f) {
                    converged.set(true)
                    val sorted = ArrayList(recentDistances)
                    sorted.sort()
                    val median = sorted.size.let {
                        // With four values the median averages the middle two: [1.00, 1.01, 1.02,
                        // 1.03] gives 1.015.
                        if (it % 2 == 0) (sorted[it / 2 - 1] + sorted[it / 2]) / 2 else sorted[it / 2]
                    }
                    averagedDistance.set(median)

                } else {
                    // Drop the outliers, higher index first so the other stays valid
                    if (maxIdx > minIdx) {
                        // The indexes always differ here: if they were equal, the spread check
                        // above would already have passed.
                        recentDistances.removeAt(maxIdx)
                        recentDistances.removeAt(minIdx)
                    } else {
                        recentDistances.removeAt(minIdx)
                        recentDistances.removeAt(maxIdx)
                    }
                }
            }
        }
    }

    /**
     * Replaces the stable value directly without touching the convergence flags.
     */
    fun updateAverage(value: Double) {
        averagedDistance.getAndSet(value)
    }

    override fun doStart() {
        StepwisePressureParams.ensureInitialized()
    }

    /**
     * Resets the search so the next start converges afresh; the filter is rebuilt with its old
     * window size.
     */
    override fun doStop() {
        converged.set(false)
        roundCount.set(0)
        lastSampleTime = 0
        averagedDistance.set(0.0)
        expnMovingWindow = SmoothingFilter(expnMovingWindow.windowSize)
        recentDistances.clear()
        pendingSamples.clear()
    }

    /**
     * Must run before onSensorSample or doStop; both lateinit fields are read there.
     */
    override fun initTaskProcessor() {
        super.initTaskProcessor()
        params = positioningManager.pressureParams
        // doStop reuses this window size when it rebuilds the filter.
        expnMovingWindow = SmoothingFilter(5)

    }

}
