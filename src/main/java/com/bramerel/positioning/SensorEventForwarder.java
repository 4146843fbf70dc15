/*
 * Android sensor listener that converts events from the tracker's sensor type into
 * AccelerometerReading objects and dispatches them through the SensorTracker, but only while the
 * tracker is sampling. Each reading holds a copy of the event values, the wall-clock receipt time,
 * the event's own timestamp and a wall-clock time computed from both.
 */
package com.bramerel.positioning;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.Arrays;

import kotlin.Unit;

/**
 * 将系统 [SensorEvent] 转换为内部读数并转发的监听对象。
 */
public final class SensorEventForwarder implements SensorEventListener {

    /**
     * Supplies the expected sensor type, the sampling state and the dispatch target.
     */
    public final SensorTracker sink;

    public SensorEventForwarder(SensorTracker sink) {
        super();
        this.sink = sink;
    }

    @Override
    public final void onSensorChanged(final SensorEvent event) {
        // Despite the local name, the match is against sink.sensorType, whatever type the tracker
        // holds.
        boolean isAccelerometer = SensorUtils.matchesAny(
                event.sensor,
                new SensorType[]{this.sink.sensorType}
        );
        boolean accept = isAccelerometer && this.sink.samplingState == SamplingState.SAMPLING_STARTED;
        this.sink.executeIf(accept, () -> {
            // The copy keeps the reading independent of the event's values array after this
            // callback returns.
            float[] vectorCopy = Arrays.copyOf(event.values, event.values.length);
            long estimatedTimestamp = System.currentTimeMillis();
            long sensorElapsed = event.timestamp;
            // Given the current wall time, the current elapsed clock in nanoseconds and the event
            // timestamp, so ElapsedTime can map the sample time onto the wall clock.
            long sensorTimestampMillis = ElapsedTime.rewindMillis(
                    estimatedTimestamp,
                    ElapsedTime.nowNanos(),
                    sensorElapsed
            );
            AccelerometerReading reading = new AccelerometerReading(
                    estimatedTimestamp,
                    sensorElapsed,
                    sensorTimestampMillis,
                    vectorCopy,
                    event.accuracy
            );
            SensorEventForwarder.this.sink.dispatchEvent(reading);
            return Unit.INSTANCE;
        });
    }

    /**
     * Accuracy changes are ignored; each reading carries the accuracy of its own event instead.
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
