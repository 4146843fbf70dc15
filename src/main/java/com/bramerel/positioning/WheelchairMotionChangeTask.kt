/*
 * Detects whether a wheelchair is stopped or moving forward from accelerometer and attitude
 * readings, and reports the state, a speed and displacements to listeners. onUpdate turns each
 * accelerometer reading into one pitch-projected value using the latest attitude reading and
 * queues it. A tick scheduled by begin drains the queue, smooths the batch, and compares its mean
 * and spread with a baseline. Steady batches re-baseline and return to STOPPED. Batches far enough
 * above the baseline for enough ticks switch to FORWARD, where an integrated distance, its peak
 * and a later valley lead to FORWARD_CHANGING. All state lives in atomics and volatiles that
 * doStop resets.
 */
package com.bramerel.positioning

import com.google.common.util.concurrent.AtomicDouble
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign
import kotlin.math.sin

/**
 * 轮椅运动状态检测
 */
class WheelchairMotionChangeTask(registry: ServiceRegistry, counter: ThrottledEventCounter, private val environment: FusionInputs) : LifecycleComponent(WheelchairMotionChangeTask::class.java.simpleName, registry, counter), SensorListener {

    companion object {
        /**
         * Tick period in ms, also used as the time step (THREAD_INTERVAL / 1000 s) that turns a
         * mean above baseline into a distance step, e.g. 0.4 above baseline adds 0.1.
         */
        private const val THREAD_INTERVAL = 250L
    }

    @Volatile
    private lateinit var params: MotionDetectionParams

    /**
     * Null until the first non-empty batch, whose mean becomes the reference for every later
     * delta; it is replaced whenever the stable checks re-baseline.
     */
    @Volatile
    private var baselineSpeed: Double? = null
    private val motionState: AtomicReference<MotionState> = AtomicReference(MotionState.STOPPED)
    private val phaseState: AtomicReference<PhaseState> = AtomicReference(PhaseState.STOPPED)
    /**
     * Holds (reading timestamp, projected value) pairs from processSample, drained on each tick.
     */
    private val pendingSamples: LinkedBlockingQueue<Pair<Long, Double>> = LinkedBlockingQueue()
    private val consecutiveCount: AtomicInteger = AtomicInteger(0)
    private val accumulatedDistance: AtomicDouble = AtomicDouble(0.0)
    private val peakSpeed: AtomicReference<Double?> = AtomicReference(null)
    private val peakDistance: AtomicReference<Double?> = AtomicReference(null)
    private val peakTimestamp: AtomicLong = AtomicLong(0L)
    private val forwardDistance: AtomicDouble = AtomicDouble(0.0)
    private val valleySpeed: AtomicReference<Double?> = AtomicReference(null)
    private val valleyTimestamp: AtomicLong = AtomicLong(0L)
    private val reversalLocked: AtomicBoolean = AtomicBoolean(false)
    private val valleyIndex: AtomicLong = AtomicLong(0L)
    private val taskId = "wheelchair_motion_change_task_id_v2"

    /**
     * Kept across ticks so the smoothing of a new batch starts from the last smoothed value of the
     * previous batch.
     */
    @Volatile
    private var smoothedSpeed: Double? = null
    @Volatile
    private var lastSample: AttitudeReading? = null
    @Volatile
    private var changeThreshold: Int = 4
    private val forwardChanging: AtomicBoolean = AtomicBoolean(false)
    private val backwardChanging: AtomicBoolean = AtomicBoolean(false)
    private val stableSampleCount: AtomicInteger = AtomicInteger(0)
    private val forwardSampleCount: AtomicInteger = AtomicInteger(0)
    private val backwardSampleCount: AtomicInteger = AtomicInteger(0)
    /**
     * Counts ticks that had at least one fresh sample; peakTimestamp and valleyIndex store values
     * of this counter, not times.
     */
    private val sampleIndex: AtomicLong = AtomicLong(0L)

    /**
     * 开始轮椅运动变化线程，间隔250ms计算一次
     */
    override fun doStart() {
        execute {
            begin(this@WheelchairMotionChangeTask)
        }
    }

    /**
     * 上报初始停止状态，并以250ms间隔调度速度采样处理
     */
    private fun begin(task: WheelchairMotionChangeTask) {
        val nowSpeed = System.currentTimeMillis()
        val currentState: MotionState = MotionState.STOPPED
        // getWheelchairSpeed reads the lateinit params, so initTaskProcessor must have run before
        // this point or the access throws.
        val wheelchairSpeed: Double = task.getWheelchairSpeed()
        // Every listener is cast to PositionListener4 here and in each other report loop, so a
        // listener of another type throws ClassCastException.
        for (listener in task.eventListeners) {
            (listener as PositionListener4).onSensorData(currentState.name, nowSpeed, wheelchairSpeed)
        }
        task.emitSpeedUpdate()
        submitScheduleTask(task.taskId, 2000L, THREAD_INTERVAL) {
            task.processSpeedSamples(task)
        }
    }

    override fun onUpdate(sample: Timestamped) {
        // Only accelerometer and attitude readings reach processSample; all other sensor types are
        // ignored.
        executeIf(sample is AccelerometerReading || sample is AttitudeReading) {
            processSample(sample, this)
        }
    }

    private fun processSample(sample: Timestamped, task: WheelchairMotionChangeTask) {
        if (sample is AccelerometerReading) {
            // An accelerometer reading is dropped until an attitude reading has arrived. Pitch
            // comes from the attitude's second and third values, and the queued value is
            // cos(pitch)*(Δy) − sin(pitch)*(Δz), so at pitch 0 it is just the y difference.
            task.lastSample?.let {
                val pitch = atan2(it.values[1].toDouble(), it.values[2].toDouble())
                val rotateY = (cos(pitch)) * (sample.values[1] - it.values[1])
                val rotateZ = (-sin(pitch)) * (sample.values[2] - it.values[2])

                val speed = rotateY + rotateZ
                task.pendingSamples.add(Pair(sample.timestamp, speed))
            }
        } else if (sample is AttitudeReading) {
            // 记录最新的姿态数据
            task.lastSample = sample
        }
    }

    /**
     * 处理速度采样
     */
    private fun processSpeedSamples(task: WheelchairMotionChangeTask) {
        val nowMs: Long = System.currentTimeMillis()
        val samples = task.pendingSamples.toMutableList()
        task.pendingSamples.clear()

        // Only samples stamped within the last THREAD_INTERVAL ms of System.currentTimeMillis are
        // kept, so reading timestamps must use that wall-clock base; older samples are discarded.
        val validSamples = samples.filter { (taskTimestamp, _) ->
            taskTimestamp >= nowMs - THREAD_INTERVAL
        }
        val scannedSpeeds = validSamples.map { it.second }

        // An empty batch leaves every field, including sampleIndex, unchanged and reports nothing.
        if (scannedSpeeds.isEmpty()) {
            return
        }

        val currentIndex = task.sampleIndex.incrementAndGet()

        // 上报本批采样速度
        for (listener in task.eventListeners) {
            (listener as PositionListener4).onSatelliteBatch(nowMs, scannedSpeeds)
        }

        val sampleCount = scannedSpeeds.size

        // 应用平滑处理
        var currentSmoothedSpeed = task.smoothedSpeed
        val smoothedSpeeds = mutableListOf<Double>()

        for (speed in scannedSpeeds) {
            // This is a weighted blend with weights n−1 and 2, summing to n+1, where n is the
            // batch size. With n = 1 the result is the raw speed. With n = 3, a previous value of
            // 0.0 and a speed of 1.0, it gives (0*2 + 2)/4 = 0.5.
            currentSmoothedSpeed = if (currentSmoothedSpeed == null) {
                // 第一个采样值，直接使用
                speed
            } else {
                (currentSmoothedSpeed * (sampleCount - 1) + 2 * speed) / (sampleCount + 1)
            }
            task.smoothedSpeed = currentSmoothedSpeed
            smoothedSpeeds.add(currentSmoothedSpeed)
        }

        // 计算平均速度和标准差
        val (avgSpeed, speedStdDev) = StatisticsUtil.meanAndStdDev(smoothedSpeeds)

        val baseline = task.baselineSpeed

        // The first batch only sets the baseline and reports STOPPED; movement can be detected
        // from the next non-empty tick on.
        if (baseline == null) {
            // 首次采样，直接作为基准
            task.baselineSpeed = avgSpeed
            val state = MotionState.STOPPED
            val wheelchairSpeed: Double = task.getWheelchairSpeed()
            for (listener in task.eventListeners) {
                (listener as PositionListener4).onSensorData(state.name, nowMs, wheelchairSpeed)
            }
            return
        }

        // 检查稳定和变化
        if (speedStdDev < task.params.stopDetectAccStdThreshold) {
            task.stableSampleCount.incrementAndGet()
            val isBelowThreshold: Boolean = abs(avgSpeed) < task.params.stopDetectAccMeanThreshold
            if (isBelowThreshold) {
                task.consecutiveCount.incrementAndGet()
            } else {
                val isCloseToBaseline: Boolean = abs(avgSpeed - baseline) < task.params.stopDetectAccMeanThreshold
                if (isCloseToBaseline) {
                    task.consecutiveCount.incrementAndGet()
                }
            }

            // While forwardChanging is false, three stable batches are enough to re-baseline. Once
            // it is set, only changeThreshold (4) counted batches re-baseline.
            val shouldUpdateBaseline =
                (!task.forwardChanging.get() && task.stableSampleCount.get() >= 3) || task.consecutiveCount.get() >= task.changeThreshold

            if (shouldUpdateBaseline) {
                // Resets all detection state to start-up values around the new baseline. Listeners
                // get a speed update only if the motion state actually changes back to STOPPED.
                task.consecutiveCount.set(0)
                task.baselineSpeed = avgSpeed
                task.accumulatedDistance.set(0.0)
                task.peakSpeed.set(null)
                task.changeThreshold = 4
                task.stableSampleCount.set(0)
                task.forwardSampleCount.set(0)
                task.backwardSampleCount.set(0)
                task.forwardChanging.set(false)
                task.backwardChanging.set(false)
                task.valleySpeed.set(null)
                task.valleyTimestamp.set(0)
                task.forwardDistance.set(0.0)
                task.peakDistance.set(null)
                task.reversalLocked.set(false)
                task.peakTimestamp.set(0)
                val timestamp = task.motionState.get()
                val currentState = MotionState.STOPPED
                if (timestamp != currentState) {
                    task.motionState.set(currentState)
                    task.phaseState.set(PhaseState.STOPPED)
                    task.emitSpeedUpdate()
                }
            }
        }

        // This block and the stable block both run in one tick when the spread is low but the mean
        // is far from both zero and the baseline. In that case stableSampleCount is kept and only
        // consecutiveCount is cleared.
        if (speedStdDev >= task.params.stopDetectAccStdThreshold || (abs(avgSpeed) >= task.params.stopDetectAccMeanThreshold && abs(avgSpeed - baseline) >= task.params.stopDetectAccMeanThreshold)) {
            task.consecutiveCount.set(0)
            if (speedStdDev >= task.params.stopDetectAccStdThreshold) task.stableSampleCount.set(0)

            when (task.phaseState.get()) {
                PhaseState.STOPPED -> {
                    // delta uses the baseline read at the start of the tick, even if the stable
                    // block has just replaced it.
                    val delta = avgSpeed - baseline

                    if (delta > task.params.moveAccMeanThreshold) {
                        // Forward entry needs movingDetectCountThreshold such ticks. They need not
                        // be consecutive, because the count is cleared only by a re-baseline or a
                        // switch.
                        val forwardSampleCount = task.forwardSampleCount.incrementAndGet()
                        val baseline = task.baselineSpeed
                        if (baseline != null) {
                            // Distance gathered before the switch, e.g. 0.4 above baseline adds
                            // 0.4*250/1000 = 0.1 per tick, is moved into accumulatedDistance when
                            // FORWARD starts.
                            val forwardDistance =
                                task.forwardDistance.addAndGet((avgSpeed - baseline) * THREAD_INTERVAL / 1000)

                            if (forwardSampleCount >= task.params.movingDetectCountThreshold) {
                                task.phaseState.set(PhaseState.FORWARD)
                                task.motionState.set(MotionState.FORWARD)
                                task.changeThreshold = 4
                                task.forwardChanging.set(true)
                                task.backwardChanging.set(false)
                                task.forwardSampleCount.set(0)
                                task.backwardSampleCount.set(0)
                                task.accumulatedDistance.getAndAdd(forwardDistance)
                                task.forwardDistance.set(0.0)
                                task.emitSpeedUpdate()
                                task.scheduleDistanceUpdate()
                            }
                        }
                    } else if (delta < -task.params.moveAccMeanThreshold) {
                        // A backward trend changes neither phase nor motion state. It only sets
                        // forwardChanging, which disables the three-stable-batches re-baseline.
                        val backwardSampleCount = task.backwardSampleCount.incrementAndGet()
                        if (backwardSampleCount >= task.params.movingDetectCountThreshold) {
                            task.changeThreshold = 4
                            task.forwardChanging.set(true)
                            task.backwardChanging.set(true)
                            task.forwardSampleCount.set(0)
                            task.backwardSampleCount.set(0)
                        }
                    } else {
                        // A mean inside the move band while STOPPED zeroes the distance, so the
                        // reported speed becomes 0.
                        task.accumulatedDistance.set(0.0)
                        task.emitSpeedUpdate()
                    }
                }

                PhaseState.FORWARD -> {
                    if (!task.reversalLocked.get()) {
                        // While unlocked, the peak mean and the integrated distance are updated on
                        // every tick.
                        val peak = task.peakSpeed.get()
                        if (peak == null) {
                            task.peakSpeed.set(avgSpeed)
                        } else {
                            task.peakSpeed.set(max(avgSpeed, peak))
                        }

                        val baseline = task.baselineSpeed
                        if (baseline != null) {
                            val accumulatedDistance = task.accumulatedDistance.get()
                            val intervalSec: Double = (avgSpeed - baseline) * THREAD_INTERVAL / 1000
                            val newDistance: Double = accumulatedDistance + intervalSec
                            val prevDistance = task.accumulatedDistance.getAndSet(newDistance)
                            val peakDistance = task.peakDistance.get()
                            // The first peak is taken when the distance shrinks from one tick to
                            // the next without changing sign; the previous distance and previous
                            // index become the peak.
                            if (peakDistance == null) {
                                if (prevDistance * newDistance > 0 && prevDistance > newDistance) {
                                    task.peakDistance.set(prevDistance)
                                    task.peakTimestamp.set(currentIndex - 1)
                                }
                            } else {
                                if (newDistance > peakDistance) {
                                    task.peakDistance.set(newDistance)
                                    task.peakTimestamp.set(currentIndex)
                                }
                                // More than two ticks after the peak, e.g. peak at index 10 and
                                // current index 13, the distance is set back to the peak read at
                                // the start of this step and stops integrating.
                                if (currentIndex - task.peakTimestamp.get() > 2) {
                                    task.reversalLocked.set(true)
                                    task.accumulatedDistance.set(peakDistance)
                                }
                            }
                        }
                    }
                    val currentState = task.motionState.get()
                    if (currentState != MotionState.FORWARD_CHANGING) {
                        val valley = task.valleySpeed.get()
                        if (valley == null) {
                            val forwardDistance = task.peakSpeed.get()
                            val distance = task.baselineSpeed
                            if (forwardDistance != null && distance != null) {
                                val speedDrop: Double = forwardDistance - distance
                                // The valley threshold is −speedDrop*speedInflationFactor clamped
                                // to [−1.0, −0.5]. A rise of 2.0 with factor 0.3 gives −0.6, while
                                // −0.2 becomes −0.5 and −3.0 becomes −1.0.
                                val threshold: Double =
                                    max(-1.0, min(-0.5, -speedDrop * task.params.speedInflationFactor))
                                val speedDiff: Double = avgSpeed - distance
                                if (speedDiff <= threshold) {
                                    task.valleySpeed.set(avgSpeed)
                                    task.valleyTimestamp.set(nowMs)
                                    task.valleyIndex.set(currentIndex)
                                }
                            }
                        } else if (avgSpeed < valley) {
                            task.valleySpeed.set(avgSpeed)
                            task.valleyTimestamp.set(nowMs)
                            task.valleyIndex.set(currentIndex)
                        } else if (currentIndex - task.valleyIndex.get() > 2) {
                            val forwardState = MotionState.FORWARD_CHANGING
                            task.motionState.set(forwardState)
                            task.valleyIndex.set(0)
                            task.changeThreshold = 4
                        }
                    }
                    // In FORWARD, every batch that enters this block emits a speed update and a
                    // displacement.
                    task.emitSpeedUpdate()
                    task.scheduleDistanceUpdate()
                }

                PhaseState.BACKWARD -> {
                }
            }
        }

        // Every non-empty tick after the first ends by reporting the current motion state name and
        // speed.
        val currentMotionState = task.motionState.get()
        val wheelchairSpeed = task.getWheelchairSpeed()
        for (listener in task.eventListeners) {
            (listener as PositionListener4).onSensorData(currentMotionState.name, nowMs, wheelchairSpeed)
        }
    }

    private fun emitDistanceUpdate(task: WheelchairMotionChangeTask) {
        val wheelchairSpeed = task.getWheelchairSpeed()
        // The step length is speed times one tick in seconds, e.g. a speed of 1.0 gives 0.25,
        // along the sampler's current bearing.
        val displacement = Displacement(task.environment.sampler.currentConfig.bearing, wheelchairSpeed * THREAD_INTERVAL / 1000, System.currentTimeMillis())
        for (listener in task.eventListeners) {
            (listener as PositionListener4).onEvent(displacement)
        }
    }

    override fun doStop() {
        // Restores every field to its initial value, so after a restart the first batch again only
        // sets a baseline.
        lastSample = null
        pendingSamples.clear()
        motionState.set(MotionState.STOPPED)
        phaseState.set(PhaseState.STOPPED)
        baselineSpeed = null
        consecutiveCount.set(0)
        accumulatedDistance.set(0.0)
        peakSpeed.set(null)
        peakDistance.set(null)
        peakTimestamp.set(0)
        forwardDistance.set(0.0)
        valleySpeed.set(null)
        valleyTimestamp.set(0)
        reversalLocked.set(false)
        valleyIndex.set(0)
        smoothedSpeed = null
        changeThreshold = 4
        forwardChanging.set(false)
        backwardChanging.set(false)
        stableSampleCount.set(0)
        forwardSampleCount.set(0)
        backwardSampleCount.set(0)
        sampleIndex.set(0)
    }

    fun getWheelchairSpeed(): Double {
        val inflationFactor = params.speedInflationFactor
        val result = accumulatedDistance.get() * inflationFactor

        // Scales distance by speedInflationFactor and clamps its magnitude into [0.6, 1.4],
        // keeping its sign. For example, 2.0 gives 1.4 and −0.3 gives −0.6, while 0.0 stays 0.0
        // because sign(0.0) is 0.
        return when {
            abs(result) > 1.4 -> 1.4 * sign(result)
            abs(result) < 0.6 -> 0.6 * sign(result)
            else -> result
        }
    }

    fun scheduleDistanceUpdate() {
        // A displacement is emitted only if the phase is not STOPPED when this is called.
        executeIf(phaseState.get() != PhaseState.STOPPED) {
            emitDistanceUpdate(this@WheelchairMotionChangeTask)
        }
    }

    fun emitSpeedUpdate() {
        val wheelchairSpeed = getWheelchairSpeed()
        for (listener in eventListeners) {
            (listener as PositionListener4).onWheelchairSpeedChange(wheelchairSpeed.toFloat())
        }
    }

    override fun initTaskProcessor() {
        super.initTaskProcessor()
        // 初始化轮椅运动检测参数
        params = environment.source.wheelchairParams
        // reset runs on the params object taken from environment.source before any tick reads its
        // thresholds.
        params.reset()
    }
}
