/*
 * Turns linear-acceleration sensor events into LinearAccelerationReading objects that the tracker
 * dispatches. An event is handled only while the tracker's samplingState is SAMPLING_STARTED and
 * the event's sensor matches the tracker's sensorType.
 */
package com.bramerel.positioning;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import kotlin.Unit;

public final class LinearAccelerationListener implements SensorEventListener {

    /** Owning tracker */
    public final LinearAccelerationTracker tracker;

    public LinearAccelerationListener(LinearAccelerationTracker t) {
        tracker = t;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) { }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Both checks are read when the event arrives, so events delivered after stopSampling
        // switches the state are dropped.
        boolean accepted = SensorUtils.matchesAny(event.sensor, tracker.sensorType)
                        && tracker.samplingState == SamplingState.SAMPLING_STARTED;

        tracker.executeIf(accepted, () -> emitSample(event, tracker));
    }

    private static Unit emitSample(SensorEvent event, LinearAccelerationTracker t) {
        // The values are cloned so the reading owns its own array rather than the event's buffer.
        float[] raw = event.values.clone();
        long systemTime = System.currentTimeMillis();
        long nanoTime = event.timestamp;
        LinearAccelerationReading sample = new LinearAccelerationReading(systemTime, nanoTime,
                ElapsedTime.rewindMillis(systemTime, ElapsedTime.nowNanos(), nanoTime), raw, event.accuracy);

        t.dispatchEvent(sample);
        return Unit.INSTANCE;
    }
}
