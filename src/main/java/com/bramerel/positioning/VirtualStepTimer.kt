/*
 * Measures the time between displacement readings and forwards each real step to listeners with
 * that interval. After every real step it schedules a task that emits a zero-length VIRTUAL step.
 * The clamped interval (400 to 900 ms, default 700) is stored in timestamp, and lastStepTime holds
 * the previous step time or null. Work runs through execute, and doStop clears both values so a
 * restart begins from the default.
 */
package com.bramerel.positioning

import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

internal class VirtualStepTimer(
    servicesContainer: ServiceRegistry,
    limiter: ThrottledEventCounter,
    private val source: PositioningManager
) : LifecycleComponent(
    VirtualStepTimer::class.java.simpleName,
    servicesContainer,
    limiter
), ReadingListener {
    private val timestamp = AtomicLong()
    @Volatile
    private lateinit var params: PedestrianStepClassifierParams
    private val lastStepTime = AtomicReference<Long?>()
    private val taskId = "virtual_step_task_id"

    override fun onReadingChanged(reading: Displacement) {
        execute {
            val now = reading.timestamp
            val actual: Long
            // getAndSet stores this step and returns the previous one. A first step, or a step
            // after a virtual one, uses 700.
            val stepTime = lastStepTime.getAndSet(now)
            actual = if (stepTime != null) {
                now - stepTime
            } else {
                700L
            }
            // Steps at 1000 and 1250 give 250, which is clamped to 400, so scheduleStep passes 600
            // and 400. Listeners still receive the unclamped 250.
            scheduleStep(updateStepTime(actual))
            notifyListeners(reading.length, actual, Motion.ACTUAL)
        }
    }

    fun notifyListeners(length: Double, frequency: Long, actual: Motion) {
        for (listener in eventListeners) {
            (listener as SensorDataListener2).onSensorSample(length, frequency, actual)
        }
    }


    override fun doStop() {
        timestamp.set(0)
        lastStepTime.set(null)
    }

    fun scheduleVirtual() {
        execute {
            // Clearing lastStepTime makes the next real step use 700 instead of the time since the
            // last real step.
            lastStepTime.set(null)
            notifyListeners(0.0, timestamp.get(), Motion.VIRTUAL)
        }
    }

    fun scheduleStep(sampleTime: Long) {
        submitScheduleTask(taskId, (sampleTime * 1.5f).toLong(), sampleTime) {
            scheduleVirtual()
        }
    }

    fun updateStepTime(frequency: Long): Long {
        // The lambda ignores the current value and only clamps: 250 gives 400, 1200 gives 900 and
        // 650 stays 650.
        return timestamp.updateAndGet {
            when {
                frequency < 400L -> 400L
                else -> frequency.coerceAtMost(900L)
            }
        }
    }

    override fun initTaskProcessor() {
        super.initTaskProcessor()
        params = source.motionSmoother
    }

    override fun doStart() {
        timestamp.set(700)
        PedestrianStepClassifierParams.createDefault()
        execute { scheduleStep(timestamp.get()) }
    }
}
