/*
 * Buffers accelerometer, attitude and pressure readings while the component is starting or
 * running, and on request turns the buffered samples into one calibration result. onUpdate hands
 * each reading to the component's executor, which appends it to a per-sensor queue.
 * startCalibration schedules runCalibration on that same executor. runCalibration snapshots the
 * queues, rejects missing sensors, computes, stores the result through PreferencesEditCoroutine
 * and notifies listeners. doStart first loads floor feedback; with none, it either subscribes the
 * sensors and sets running, or, if running is already set, starts a calibration from the pending
 * label and value.
 */
package com.bramerel.positioning

import android.content.Context
import android.hardware.SensorManager
import com.google.common.collect.ImmutableMap
import java.util.Collections
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.runBlocking

class PositioningManager2(
    val context: Context,
    scopes: ServiceRegistry,
    counter: ThrottledEventCounter,
    val dataStore: PositioningManager,
    val sensorStatus: BuildingStateCache,
    val dataCollector: SensorHub,
    checkList: AndroidCheckList
) : LifecycleComponent(PositioningManager2::class.simpleName!!, scopes, counter), SensorListener {

    // --- Dependencies ---
    val resultLoader: NearbyFloorLoader = NearbyFloorLoader(context, checkList, dataStore)

    // --- State Management ---
    val sampleFilter = TimedFilter()
    /**
     * These queues fill for as long as sensors deliver readings and are emptied only by
     * clearAsync.
     */
    val accelerometerQueue = ConcurrentLinkedQueue<AccelerometerReading>()
    val gravityQueue = ConcurrentLinkedQueue<AttitudeReading>()
    val pressureQueue = ConcurrentLinkedQueue<PressureReading>()

    /**
     * Selects what doStart does: false subscribes the sensors, true starts a calibration instead.
     */
    val running = AtomicBoolean(false)

    // --- Calibration Request Bundle ---
    val pendingLabel = AtomicReference<String>()
    /**
     * Together with pendingLabel, this is read by doStart as the label and value of the
     * calibration it starts when running is already true.
     */
    val pendingValue = AtomicReference<Double>()

    // --- Calculation Engines ---
    val windowCalculator: CalibrationCalculator = CalibrationCalculator(context, dataStore)
    val alignmentCalculator: TrajectoryCalibrator = TrajectoryCalibrator(context)

    /**
     * Events arriving while the component is neither starting nor running are dropped, and reading
     * types other than these three are ignored.
     */
    override fun onUpdate(event: Timestamped) {
        when {
            !isStartingOrRunning() -> return
            event is AccelerometerReading || event is AttitudeReading || event is PressureReading ->
                execute { enqueueSample(event) }
        }
    }

    /**
     * The else branch casts without a check, so it relies on onUpdate passing only the three
     * accepted reading types.
     */
    private fun enqueueSample(event: Timestamped) {
        when (event) {
            is AccelerometerReading -> accelerometerQueue.add(event)
            is AttitudeReading -> gravityQueue.add(event)
            else -> pressureQueue.add(event as PressureReading)
        }
    }

    /**
     * A true result only means the calibration was queued; its outcome reaches listeners as
     * feedback or as a result.
     */
    fun startCalibration(label: String?, value: Double): Boolean {
        if (!isStartingOrRunning()) {
            return false
        }
        execute { runCalibration(label, value) }
        return true
    }

    private fun runCalibration(label: String?, value: Double) {
        try {
            // Copying the queues fixes the input, so readings enqueued during the computation do
            // not change it.
            val accSamples = accelerometerQueue.toList()
            val oriSamples = gravityQueue.toList()
            val presSamples = pressureQueue.toList()
            val missingSensors = ArrayList<String>()
            if (accSamples.isEmpty()) {
                missingSensors.add("Accelerometer")
            }
            if (oriSamples.isEmpty()) {
                missingSensors.add("Gravity")
            }
            // Pressure readings are required only on devices with a pressure sensor; otherwise an
            // empty list is accepted and computeCalibration skips the pressure part.
            if (SensorUtils.hasPressureSensor(context) && presSamples.isEmpty()) {
                missingSensors.add("Pressure")
            }
            if (missingSensors.isNotEmpty()) {
                FeedbackFactory.dispatchFeedback(FeedbackFactory.createMissingSensorError(context, missingSensors), name, eventListeners)
                return
            }
            // The same value is passed twice, once as the stored value and once as compassBearing
            // for the trajectory calibration.
            val calibrationResult = computeCalibration(label, value, accSamples, oriSamples, presSamples, value)
            // runBlocking holds this executor task until the preference edit finishes, so
            // listeners are notified only after the result is stored.
            runBlocking { PreferencesEditCoroutine(dataStore, calibrationResult).run() }
            notifyCalibrationResult(calibrationResult)
        } catch (e: Exception) {
            AppLogger.logError(e.stackTraceToString(), name)
            // A calibration failure is recognised only by an exact match of the message with the
            // localized string; every other exception is reported as an unexpected error.
            val feedback = if (e.message == context.getString(R.string.calibration_failed)) {
                FeedbackEvent(
                    FeedbackLevel.ERROR_LEVEL3,
                    FeedbackCode.CALIBRATION_FAILED,
                    context.getString(R.string.calibration_failed)
                )
            } else {
                FeedbackFactory.createUnexpectedError(context)
            }
            FeedbackFactory.dispatchFeedback(feedback, name, eventListeners)
        } finally {
            // This runs after success, missing sensors and failure alike, so each attempt ends
            // with empty queues and stopped sensors.
            clearAsync()
        }
    }

    /**
     * Computes calibration values by filtering sensor data, calculating dynamic windows,
     * aligning trajectories, and extracting pressure offsets.
     *
     * @param label Label stored in the result; empty when null.
     * @param value Value stored in the result.
     * @param rawAccSamples Raw accelerometer recording data stream.
     * @param rawOriSamples Raw attitude/gravity recording data stream.
     * @param rawPresSamples Raw barometer recording data stream.
     * @param compassBearing Value passed to the trajectory calibration.
     * @return Consolidated calibration results payload.
     */
    fun computeCalibration(
        label: String?,
        value: Double,
        rawAccSamples: List<AccelerometerReading>,
        rawOriSamples: List<AttitudeReading>,
        rawPresSamples: List<PressureReading>,
        compassBearing: Double
    ): CalibrationResult {
        // sort event by timestamp
        var accSamples = rawAccSamples
        // Each stream is sorted on its own, since the step detection below depends on time order.
        accSamples = accSamples.sortedBy { it.timestamp }
        var oriSamples = rawOriSamples
        oriSamples = oriSamples.sortedBy { it.timestamp }
        var presSamples = rawPresSamples
        presSamples = presSamples.sortedBy { it.timestamp }

        // extract window parameters (amplitude and duration bounds) using CalibrationCalculator
        val windowCalibration: StepDetectionResult = windowCalculator.computeCalibration(accSamples)

        // extract trajectory alignment configurations using TrajectoryCalibrator
        val trajectoryCalibration = alignmentCalculator.calibrate(
            accSamples,
            oriSamples,
            compassBearing
        )

        // extract barometric calibration offsets
        var pressureCalibration: StepwisePressureCalibrationResult? = null
        if (presSamples.isNotEmpty()) {
            // Only these interval-filtered pressure samples feed the per-step averages.
            val filteredPressure = TimedFilter.filterByInterval(presSamples, dataStore.pressureParams)
            val smoothedPressures = ArrayList<Double>()
            val stepTimestamps = ArrayList<Long>()
            // The smoothing length comes from the window calibration, so steps are found with the
            // same smoothing used to derive the bounds.
            val emwLength = windowCalibration.emwLength
            var emaDeviation: Double? = null
            var minDeviation = Double.POSITIVE_INFINITY
            var maxDeviation = Double.NEGATIVE_INFINITY
            var previousDeviation: Double? = null
            var lastCrossing: Long? = null

            // Steps are upward zero crossings of the smoothed deviation from gravity
            // whose amplitude and duration lie within the window bounds.
            for (sample in accSamples) {
                val timestamp = sample.timestamp
                val values = sample.values
                val squaredX = Math.pow(values[0].toDouble(), 2.0)
                val squaredXY = Math.pow(values[1].toDouble(), 2.0) + squaredX
                // The deviation is 9.81 minus the acceleration magnitude; for example, (3, 4, 0)
                // has magnitude 5 and gives 4.81.
                val deviation = 9.81 - Math.sqrt(Math.pow(values[2].toDouble(), 2.0) + squaredXY)
                // The update is new = (old·(n−1) + 2·x)/(n+1); with n = 3, old 1.0 and x 2.0 it
                // gives (2 + 4)/4 = 1.5.
                emaDeviation = if (emaDeviation == null) {
                    deviation
                } else {
                    (emaDeviation * (emwLength - 1) + 2 * deviation) / (emwLength + 1)
                }
                val current: Double = emaDeviation!!
                // The first sample only seeds previousDeviation and cannot form a crossing.
                if (previousDeviation != null) {
                    // Extremes are tracked only after a first crossing, so each amplitude covers
                    // the span between two consecutive crossings, including the crossing sample
                    // itself.
                    if (lastCrossing != null) {
                        minDeviation = current.coerceAtMost(minDeviation)
                        maxDeviation = current.coerceAtLeast(maxDeviation)
                    }
                    val product = previousDeviation * current
                    // An upward crossing needs a sign change or a zero together with a rise; for
                    // example, −0.2 followed by 0.1 gives a product of −0.02 and counts.
                    if (product <= 0.0 && current > previousDeviation) {
                        // The first crossing only marks a start time and adds no step.
                        if (lastCrossing == null) {
                            lastCrossing = timestamp
                            previousDeviation = emaDeviation
                            continue
                        }
                        val previousCrossing: Long = lastCrossing
                        lastCrossing = timestamp
                        val amplitude = maxDeviation - minDeviation
                        // Duration is in timestamp units; crossings at 1000 and 1550 give 550,
                        // which must lie within both duration bounds.
                        val duration = timestamp - previousCrossing
                        if (amplitude <= windowCalibration.ampUpperBound && amplitude >= windowCalibration.ampLowerBound) {
                            val durationValue = duration.toDouble()
                            if (durationValue <= windowCalibration.durationUpperBound &&
                                durationValue >= windowCalibration.durationLowerBound
                            ) {
                                // Each step is stamped at the crossing that ends it.
                                stepTimestamps.add(timestamp)
                            }
                        }
                        // Resetting the extremes starts the next window empty.
                        previousDeviation = emaDeviation
                        minDeviation = Double.POSITIVE_INFINITY
                        maxDeviation = Double.NEGATIVE_INFINITY
                        continue
                    }
                }
                previousDeviation = emaDeviation
            }

            // Average pressure between consecutive steps, smoothed over the steps
            var smoothedLevel: Double? = null
            // With fewer than two steps this loop never runs, and an empty list goes to
            // meanAndStdDev.
            for (i in 0 until stepTimestamps.size - 1) {
                // Windows are half-open, so a sample exactly at a step time belongs to the later
                // step.
                val stepSamples = filteredPressure.filter {
                    it.timestamp >= stepTimestamps[i] && it.timestamp < stepTimestamps[i + 1]
                }
                // An interval with no filtered sample makes average() return NaN, which then
                // carries into every later smoothed level.
                val averagePressure = stepSamples.map { it.values[0] }.average()
                smoothedLevel = if (smoothedLevel == null) {
                    averagePressure
                } else {
                    (smoothedLevel * 4 + 2 * averagePressure) / 6
                }
                smoothedPressures.add(smoothedLevel!!)
            }
            // Only the standard deviation of the smoothed levels is kept.
            pressureCalibration =
                StepwisePressureCalibrationResult(StatisticsUtil.meanAndStdDev(smoothedPressures).second)
        }

        // return unified payload block
        val calibPayload = CalibrationResult(
            label ?: "",
            value,
            windowCalibration,
            trajectoryCalibration,
            pressureCalibration
        )

        return calibPayload
    }

    /**
     * Every listener is cast to CalibrationListener unchecked, and all listeners receive the
     * result before any receives the success call.
     */
    fun notifyCalibrationResult(calibResult: CalibrationResult?) {
        for (listener in eventListeners) {
            (listener as CalibrationListener).onCalibrationResult(calibResult)
        }
        for (listener in eventListeners) {
            (listener as CalibrationListener).onCalibrationSuccess()
        }
    }

    /**
     * An empty feedback list from the loader counts as success; any entries are handed to
     * onFailure.
     */
    fun dispatchCallback(onSuccess: () -> Unit, onFailure: (List<FeedbackEvent>) -> Unit) {
        resultLoader.loadFloors { floors ->
            if (floors.isEmpty()) onSuccess() else onFailure(floors)
        }
    }

    /**
     * All errors are dispatched first, then at most one stop is requested, on the first
     * ERROR_LEVEL3 entry.
     */
    fun reportErrors(vararg errors: FeedbackEvent) {
        execute {
            for (feedback in errors) {
                FeedbackFactory.dispatchFeedback(feedback, name, eventListeners)
            }
            for (feedback in errors) {
                if (feedback.type == FeedbackLevel.ERROR_LEVEL3) {
                    requestStop { }
                    return@execute
                }
            }
        }
    }

    /**
     * The scheduler is started only after the base class has set up the task processor.
     */
    override fun initTaskProcessor() {
        super.initTaskProcessor()
        taskScheduler.start()
    }

    /**
     * Clearing is scheduled before the scheduler stops.
     */
    override fun releaseTaskProcessor() {
        super.releaseTaskProcessor()
        clearAsync()
        taskScheduler.stop()
        // After this reset, the next doStart subscribes to sensors again instead of starting a
        // calibration.
        running.set(false)
    }

    /**
     * Both branches run only after floor loading reports no feedback.
     */
    override fun doStart() {
        dispatchCallback(
            onSuccess = {
                // Already running: start calibration with the stored request
                if (running.get()) {
                    startCalibration(
                        pendingLabel.get(),
                        pendingValue.get()
                    )
                } else {
                    SensorUtils.hasPressureSensor(context)

                    // Init default sampling period for motion data.
                    SENSOR_PRIORITIES.forEach { (key, value) ->
                        dataCollector.startWithRates(Collections.singletonMap(key, value))
                    }

                    // Init default sampling period for pressure data.
                    if (SensorUtils.hasPressureSensor(context)) {
                        dataCollector.startWithRates(
                            Collections.singletonMap(
                                SensorType.Pressure, 1L
                            )
                        )
                    }
                    // running is set only after the sensors have been started, and only on this
                    // success path.
                    running.set(true)
                }
            },
            onFailure = { floors -> reportErrors(*floors.toTypedArray()) }
        )
    }

    fun clearAsync() {
        // Clearing runs as an executor task rather than at once, so it is ordered with the other
        // queued work.
        execute {
            accelerometerQueue.clear()
            gravityQueue.clear()
            pressureQueue.clear()
            dataCollector.stopAllSensors()
        }
    }

    companion object {
        /**
         * The accelerometer is sampled at the fastest rate and gravity at the game rate; JvmField
         * exposes the map as a plain static field to Java.
         */
        @JvmField
        val SENSOR_PRIORITIES: ImmutableMap<SensorType, Long> =
            ImmutableMap.of(
                SensorType.Accelerometer,
                SensorManager.SENSOR_DELAY_FASTEST.toLong(),
                SensorType.Gravity,
                SensorManager.SENSOR_DELAY_GAME.toLong()
            )
    }
}
