/*
 * Detects vertical movement from a stream of pressure samples and reports floor-change segments to
 * navigation listeners. Each position sample is passed to the component's execute and is kept in a
 * six-entry window, while its raw readings go into a history of at most three batches. With no
 * change in progress, a pressure difference held over a full window whose rate passes a threshold
 * starts a motion classified as static or dynamic, up or down. Dynamic motions end when integrated
 * speed drifts from the measured height change. Static ones end after enough actual-step
 * displacement and report the raw pressure average. initTaskProcessor must run before samples
 * arrive.
 */
package com.bramerel.positioning

import com.google.common.util.concurrent.AtomicDouble
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.abs
import kotlinx.coroutines.runBlocking

class VerticalMotionDetector(
    serviceRegistry: ServiceRegistry,
    throttledEventCounter: ThrottledEventCounter,
    private val context: FusionInputs,
) :
    LifecycleComponent(
        VerticalMotionDetector::class.java.simpleName, serviceRegistry, throttledEventCounter,
    ),
    SensorDataListener, PositionListener2 {
    @Volatile
    private lateinit var params: VerticalMotionParams
    @Volatile
    private lateinit var pressureWindow: ConcurrentQueueHolder
    @Volatile
    private var lastSample: PressureSample? = null
    /**
     * Null while no change is in progress. Otherwise it holds the classification that decides
     * which path ends the motion.
     */
    @Volatile
    private var motionState: ChangeExtra? = null
    /**
     * Counts consecutive calls whose difference exceeded the minimum, and is reset whenever a
     * difference falls back under it.
     */
    private val stableCount = AtomicInteger(0)
    val heightChange = AtomicDouble()
    private val distance = AtomicDouble()
    private val speed = AtomicDouble()
    private val motionStartTime = AtomicLong(0)
    /**
     * Sums the displacement of actual steps during a static motion, despite its name.
     */
    private val accumulatedPressure = AtomicDouble(0.0)

    private val state = AtomicReference(DetectorState.STOPPED)
    /**
     * Sets the lateinit params and window, which processSample reads on every sample.
     */
    public override fun initTaskProcessor() {
        super.initTaskProcessor()
        params = context.source.verticalMotionParams
        pressureWindow = ConcurrentQueueHolder()
    }

    override fun doStart() {
        VerticalMotionParams.noOp()
    }

    /**
     * Resets all motion tracking so the next start begins with no change in progress; the pressure
     * window itself is kept.
     */
    override fun doStop() {
        heightChange.set(0.0)
        distance.set(0.0)
        speed.set(0.0)
        lastSample = null
        motionState = null
        motionStartTime.set(0)
        stableCount.set(0)
        accumulatedPressure.set(0.0)
        state.set(DetectorState.STOPPED)
        sampleBatches.clear()
    }

    /**
     * Holds at most three batches, because processSample trims the queue before each add.
     */
    private val sampleBatches: ConcurrentLinkedQueue<List<PressureReading>> =
        ConcurrentLinkedQueue()

    override fun onPositionSample(
        x: Double, y: Double, samples: MutableList<PressureReading>, motion: Motion, displacement: Double,
    ) {
        execute { processSample(x, y, motion, samples, displacement) }
    }

    /**
     * Only a GLOBAL_LOCATE status flushes the raw-pressure average.
     */
    override fun onStatusChanged(result: WifiPositioningResult, mode: LocateMode) {
        executeIf(mode == LocateMode.GLOBAL_LOCATE) { flushAverage() }
    }

    private fun processSample(
        x: Double,
        y: Double,
        isOutdoor: Motion,
        samples: List<PressureReading>,
        displacement: Double,
    ) {
        // Each listener is cast to NavigationListener and receives the difference x - y together
        // with the motion.
        eventListeners.forEach { l ->
            (l as NavigationListener).onTrackUpdate(x - y, isOutdoor)
        }
        // Keep only the most recent batches of raw readings
        while (sampleBatches.size >= 3) {
            sampleBatches.poll()
        }
        sampleBatches.add(samples.toList())
        val sample = PressureSample(x, System.currentTimeMillis(), isOutdoor)
        val previous = lastSample
        // Until a first sample has been stored, samples that arrive while not running are ignored.
        if (previous == null && !isRunning) {
            return
        }
        lastSample = sample
        with(pressureWindow) {
            while (
                queue.size >= 6
            ) {
                queue.remove()
            }
            queue.add(sample)
        }
        motionState?.let { state ->
            if (previous == null) return
            if (state == ChangeExtra.STATIC_UP || state == ChangeExtra.STATIC_DOWN) {
                finishMotionIfSettled(x, y, isOutdoor, runaway = state, displacement = displacement)
            } else {
                updateMotion(x, y, previous, runaway = state, sample)
            }
        } ?: run {
            val sensor = context.sampler.sensorState
            // A new change is looked for only while the sampler reports an indoor state; null
            // counts as not indoor.
            if (sensor == null || !sensor.isIndoor()) return
            if (isPressureChangeSignificant(x, y)) {
                with(pressureWindow) {
                    val snapshot = ArrayList(queue)
                    // A significant change requires six entries, so the snapshot runs from the
                    // oldest of six samples to the newest.
                    val first = snapshot[0]
                    val last = snapshot[snapshot.size - 1]
                    val deltaPress = speedBetween(first, last)
                    if (deltaPress.isAboveThreshold) {
                        val triggerState = classifyMotion(snapshot, deltaPress)
                        // On foot, when the preference read here is true, dynamic changes are
                        // dropped and the count is reset instead of a motion being started; the
                        // preference read blocks the calling thread.
                        if (context.sampler.travelMode == AccessibilityMode.PEDESTRIAN && runBlocking { ReadBooleanPreferenceCoroutine(context.sampler)() } && ((triggerState == ChangeExtra.DYNAMIC_UP) || (triggerState == ChangeExtra.DYNAMIC_DOWN))) {
                            stableCount.set(0)
                        } else startMotion(snapshot, deltaPress, runaway = triggerState)
                    } else stableCount.set(0)
                }
            }
        }
    }
    private fun updateSpeed(from: PressureSample, to: PressureSample) {
        val newSpeed = speedBetween(from, to)
        // The speed is replaced only by a larger value of the same sign. For example, from 0.03 a
        // new 0.05 is kept, while a new -0.04 leaves 0.03. previousSpeed is the value from before
        // the set.
        val previousSpeed = speed.getAndSet(if (abs(newSpeed) > abs(speed.get()) && speed.get() * newSpeed >= 0) newSpeed else speed.get())
        heightChange.set(heightChange.get() + to.pressure - from.pressure)
        val height = heightChange.get()
        // The old speed is integrated over the elapsed seconds, so 0.03 over 1000 ms adds 0.03.
        distance.set(distance.get() + previousSpeed * (to.timestamp - from.timestamp) / 1000)
        val dist = distance.get()
        eventListeners.forEach { l ->
            (l as NavigationListener).onBoundsChanged(dist, height, previousSpeed, newSpeed)
        }
    }
    private fun classifyMotion(
        samples: ArrayList<PressureSample>, id: Double,
    ): ChangeExtra {
        return when (context.sampler.travelMode) {
            AccessibilityMode.PEDESTRIAN -> {
                // The first sample is skipped in the count, so it always counts as interpolated.
                // For example, in a window of six with three actual samples after the first, 3 >=
                // 3 gives a dynamic motion.
                val actualCount = samples.subList(1, samples.size).count { it.isActualSample }
                val interpolatedCount = samples.size - actualCount
                if (actualCount >= interpolatedCount) {
                    // A non-negative rate, meaning rising pressure, maps to DOWN; a negative rate
                    // maps to UP.
                    if (id >= 0) ChangeExtra.DYNAMIC_DOWN
                    else ChangeExtra.DYNAMIC_UP
                } else if (id >= 0) ChangeExtra.STATIC_DOWN
                else ChangeExtra.STATIC_UP
            }

            AccessibilityMode.WHEELCHAIR -> {
                if (id >= 0) ChangeExtra.STATIC_DOWN
                else ChangeExtra.STATIC_UP
            }
        }
    }

    private fun startMotion(
        samples: ArrayList<PressureSample>,
        id: Double,
        runaway: ChangeExtra,
    ) {
        runaway.toString()
        samples.subList(1, samples.size).toString()
        motionState = runaway
        // Speed is seeded with the window's rate and distance and height are zeroed, so
        // updateMotion compares both from the same starting point.
        speed.set(id)
        distance.set(0.0)
        heightChange.set(0.0)
        motionStartTime.set(System.currentTimeMillis())
        stableCount.set(0)
        eventListeners.forEach { l ->
            (l as NavigationListener).onSegment(runaway)
        }
    }

    // A change counts once it exceeds the minimum on consecutive samples and the window is full
    private fun isPressureChangeSignificant(current: Double, reference: Double): Boolean {
        val delta = abs(current - reference)
        return when {
            delta <= 0.2f -> {
                if (stableCount.get() != 0) {
                    stableCount.set(0)
                }
                false
            }

            // For example, two successive differences of 0.3 give counts 1 and then 2, so the
            // second call can succeed once the window holds six samples.
            stableCount.incrementAndGet() < 2 -> false
            pressureWindow.queue.size >= 6 -> true
            else -> false
        }
    }

    private fun updateMotion(
        x: Double, y: Double, previous: PressureSample, runaway: ChangeExtra,
        current: PressureSample,
    ) {
        updateSpeed(previous, current)
        val delta = abs(heightChange.get() - distance.get())
        // Motion ends when the integrated speed no longer matches the measured height change
        if (delta > 0.15f) {
            val elapsed = System.currentTimeMillis() - motionStartTime.get()
            val avg = runaway.toString()
            eventListeners.forEach { l ->
                (l as NavigationListener).onSegmentUpdate(runaway, x, y, null)
            }
            // Clearing the window means a new change needs six fresh samples before it can be
            // judged significant.
            motionState = null
            pressureWindow.queue.clear()
            sampleBatches.clear()
        }
    }

    private fun finishMotionIfSettled(
        x: Double,
        y: Double,
        motion: Motion,
        runaway: ChangeExtra,
        displacement: Double,
    ) {
        // Only actual steps add displacement toward ending a static motion.
        if (motion != Motion.ACTUAL) return
        val total = accumulatedPressure.addAndGet(displacement)
        // For example, steps of 0.5 reach 1.5 after three steps, which is not enough, and finish
        // on the fourth at 2.0.
        if (total < 1.7) return
        val elapsed = System.currentTimeMillis() - motionStartTime.get()
        runaway.toString()
        sampleBatches.onEach { it.size }
        // Averages the first value of every reading in the held batches; if those batches contain
        // no readings, average gives NaN.
        val average = sampleBatches.flatten().map { obj: PressureReading ->
            obj.values[0].toDouble()
        }.average()

        eventListeners.forEach { l ->
            (l as NavigationListener).onSegmentUpdate(runaway, x, y, average)
        }
        motionState = null
        accumulatedPressure.set(0.0)
        pressureWindow.queue.clear()
        sampleBatches.clear()
    }

    private fun flushAverage() {
        if (motionState != null) return
        // An average is reported only once the history holds three batches, and it is never
        // reported during a motion.
        if (sampleBatches.size >= 3) {
            val avg = sampleBatches.flatten()
                .map { obj: PressureReading -> obj.values[0].toDouble() }.average()
            sampleBatches.clear()
            eventListeners.forEach { l ->
                (l as NavigationListener).onScaleChanged(avg)
            }
        }
    }

    private fun speedBetween(a: PressureSample, b: PressureSample): Double {
        // Pressure change per second; a rise of 0.1 over 2000 ms gives 0.05.
        return (b.pressure - a.pressure) / ((b.timestamp - a.timestamp) / 1000.0)
    }

    /**
     * Because the comparison is negated, a NaN rate, which equal timestamps can produce, also
     * counts as above the threshold.
     */
    private val Double.isAboveThreshold get() = !(abs(this) < 0.024999999999999998)
    companion object {
        private val PressureSample.isActualSample get() = stepType == Motion.ACTUAL
    }
}
