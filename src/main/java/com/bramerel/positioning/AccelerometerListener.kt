/*
 * Turns raw accelerometer events into step readings on a StepCounterSensor. Each event seen while
 * the sensor is sampling is reduced to a gravity-free magnitude and smoothed by the sensor's
 * window. Each rising zero crossing of that signal ends one cycle. The sensor's atomic fields
 * carry state between events: lastSample holds the previous value, lastTimestamp the last crossing
 * time, and minValue and maxValue the cycle extremes. At each crossing, the cycle's amplitude and
 * duration go to every hub's listeners, and a StepCounterReading is dispatched only when they fall
 * inside the step bounds.
 */
package com.bramerel.positioning

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import kotlin.math.pow
import kotlin.math.sqrt

class AccelerometerListener(val target: StepCounterSensor) : SensorEventListener {
    override fun onSensorChanged(sensorEvent: SensorEvent) {
        // Events are processed only when they come from the accelerometer and sampling has
        // started; processEvent runs inside target.executeIf with this test.
        val test: Boolean =
            SensorUtils.matchesAny(sensorEvent.sensor, SensorType.Accelerometer) && target.samplingState == SamplingState.SAMPLING_STARTED
        target.executeIf(test) { processEvent(target, sensorEvent) }
    }

    override fun onAccuracyChanged(sensor: Sensor?, i: Int) {}

    private companion object {
        private fun processEvent(sensor: StepCounterSensor, event: SensorEvent) {
            // Copies the axis values, because the platform may reuse the event object.
            val values = event.values.clone()
            val sensorOffset: Long = event.timestamp
            val sensorAccuracy: Int = event.accuracy
            val systemTime = System.currentTimeMillis()
            // Subtracts standard gravity from the vector length, so a device at rest reads about
            // 0: (0, 0, 9.81) gives 0, and (0, 3, 4) gives 5 − 9.81 = −4.81.
            val magnitude = sqrt(
                values[0].toDouble().pow(2.0) + values[1].toDouble().pow(2.0) + values[2].toDouble().pow(2.0)
            ) + -9.81
            val smoothed = sensor.sampleWindow.smooth(magnitude)
            // A stored value of −1.0 counts as "no previous sample", so that event only seeds
            // lastSample and nothing else runs.
            val prev = sensor.lastSample.getAndSet(smoothed)
            if (prev != -1.0) {
                // Extremes are tracked only after a first crossing has set lastTimestamp, so
                // samples taken before the first full cycle starts are ignored.
                if (sensor.lastTimestamp.get() != 0L) {
                    sensor.minValue.set(smoothed.coerceAtMost(sensor.minValue.get()))
                    sensor.maxValue.set(smoothed.coerceAtLeast(sensor.maxValue.get()))
                }
                // Matches only rising crossings. With prev −0.2 and smoothed 0.3, the product is
                // −0.06 and the value rises, so it counts; with prev 0.3 and smoothed −0.2 it
                // falls, so it does not.
                if (prev * smoothed <= 0 && smoothed > prev) {
                    // The first crossing only records its time; after that, a cycle is the
                    // wall-clock time in milliseconds between consecutive rising crossings.
                    val previousTs = sensor.lastTimestamp.getAndSet(systemTime)
                    if (previousTs != 0L) {
                        val amp = sensor.maxValue.get() - sensor.minValue.get()
                        val deltaMs = systemTime - previousTs
                        // Amplitude and duration go out for every cycle, step or not. Each
                        // registered listener is cast to SensorHub, and each of the hub's
                        // listeners to SensorListener.
                        for (listener in sensor.eventListeners) {
                            (listener as SensorHub).apply {

                                if (this.isStartingOrRunning) {
                                    for (l in this.eventListeners) {
                                        (l as SensorListener).onDistance(amp)
                                    }
                                }
                                if (this.isStartingOrRunning) {
                                    for (l in this.eventListeners) {
                                        (l as SensorListener).onTimestamp(deltaMs)
                                    }
                                }
                            }
                        }

                        // A step is either a cycle within both amplitude and duration bounds,
                        // or a short cycle (over 200 ms) whose peak reaches the lower amplitude bound
                        if ((sensor.maxValue.get() >= sensor.params.ampLowerBound / 3.0 &&
                                amp in sensor.params.ampLowerBound..sensor.params.ampUpperBound &&
                                deltaMs.toDouble() in sensor.params.durationLowerBound..sensor.params.durationUpperBound) ||
                            (200L < deltaMs && deltaMs.toDouble() < sensor.params.durationLowerBound &&
                                sensor.maxValue.get() >= sensor.params.ampLowerBound)
                        ) {
                            // For example, with amplitude bounds 1..5 and duration bounds
                            // 300..1000 ms, a 250 ms cycle whose peak is 1.2 passes through the
                            // second branch.
                            val eventIndex = sensor.sampleCount.incrementAndGet()
                            val monotonicTime = systemTime
                            val rawOffset = sensorOffset
                            // The reading carries three times: system milliseconds, the event's
                            // own timestamp, and the value ElapsedTime.rewindMillis derives from
                            // both plus the current nanos.
                            val aligned = ElapsedTime.rewindMillis(systemTime, ElapsedTime.nowNanos(), sensorOffset)
                            sensor.dispatchEvent(
                                StepCounterReading(
                                    monotonicTime,
                                    rawOffset,
                                    aligned,
                                    eventIndex,
                                    sensorAccuracy
                                )
                            )
                        }
                        // Resets after every counted cycle, accepted or not, so the first sample
                        // of the next cycle sets both extremes.
                        sensor.minValue.set(Double.POSITIVE_INFINITY)
                        sensor.maxValue.set(Double.NEGATIVE_INFINITY)
                    }
                }
            }
        }
    }
}
