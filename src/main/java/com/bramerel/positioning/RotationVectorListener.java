/*
 * Converts game-rotation-vector events into orientation quaternions for its tracker, only while
 * the tracker is sampling and the sensor matches its type. Each accepted event overwrites the
 * tracker's shared orientation in place. It then dispatches a GameRotationVectorReading built from
 * a separate quaternion object.
 */
package com.bramerel.positioning;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import kotlin.Unit;

public final class RotationVectorListener implements SensorEventListener {

    /** Owning tracker */
    public final RotationVectorTracker tracker;

    public RotationVectorListener(RotationVectorTracker t) {
        tracker = t;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) { }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        boolean accepted = SensorUtils.matchesAny(event.sensor, tracker.sensorType)
                        && tracker.samplingState == SamplingState.SAMPLING_STARTED;

        tracker.executeIf(accepted, () -> emitSample(event, tracker));
    }

    private static Unit emitSample(SensorEvent event, RotationVectorTracker t) {
        float[] raw = event.values.clone();
        float[] tmpQ = new float[4];
        // getQuaternionFromVector writes the components in (w, x, y, z) order, which the index
        // variables below pick apart.
        SensorManager.getQuaternionFromVector(tmpQ, raw);
        // reorder (w, x, y, z) to (x, y, z, -w)
        int before = 1;
        int next = 2;
        int reps = 3;
        int last = 0;
        // The tracker's orientation is written in place, so it holds the components of the latest
        // accepted event.
        Quaternion m = t.orientation;
        float[] vals = m.values;
        vals[0] = tmpQ[before];
        vals[1] = tmpQ[next];
        vals[2] = tmpQ[reps];
        vals[3] = -tmpQ[last];
        long nanoTime = event.timestamp;
        // the emitted sample is a copy with the last component negated again
        Quaternion copy = new IdentityMatrix();
        copy.copyFrom(m);
        float[] copyValues = copy.values;
        copyValues[3] = -copyValues[3];
        long systemTime = System.currentTimeMillis();
        // The reading's accuracy argument is always 0, not event.accuracy. Its time fields follow
        // the same pattern as the linear-acceleration listener.
        t.dispatchEvent(new GameRotationVectorReading(systemTime, nanoTime,
                ElapsedTime.rewindMillis(systemTime, ElapsedTime.nowNanos(), nanoTime), copy.values, 0));
        return Unit.INSTANCE;
    }
}
