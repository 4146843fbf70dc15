/*
 * Receives raw gravity events from Android and, through the owning GravityEngine's executeIf,
 * wraps each one as an AttitudeReading and dispatches it. An event is dropped unless its sensor
 * matches the engine's type and sampling has started.
 */
package com.bramerel.positioning;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import kotlin.Unit;

public final class GravityEventForwarder implements SensorEventListener {
    @Override
    public final void onAccuracyChanged(final Sensor a, final int g) { /* empty block */ }

    @Override
    public final void onSensorChanged(final SensorEvent event) {
        GravityEngine engine = this.owner;
        // The condition is evaluated when the event arrives, before any task is queued.
        engine.executeIf(
                SensorUtils.matchesAny(event.sensor, engine.sensorType) &&
                        engine.samplingState == SamplingState.SAMPLING_STARTED,
                () -> handleSensorEvent(event, engine));
    }

    private static Unit
    handleSensorEvent(final SensorEvent event, final GravityEngine engine) {
        // The values are copied because Android may reuse the event's values array after this
        // callback returns.
        float[] gClone = event.values.clone();
        long nowMs = System.currentTimeMillis();
        long eventMs = ElapsedTime.rewindMillis(nowMs, ElapsedTime.nowNanos(), event.timestamp);
        // The reading carries the current wall-clock time, the raw event timestamp and the event
        // time derived above.
        engine.dispatchEvent(new AttitudeReading(nowMs, event.timestamp, eventMs, gClone, event.accuracy));
        return Unit.INSTANCE;
    }

    public final GravityEngine owner;

    public GravityEventForwarder(final GravityEngine owner) {
        this.owner = owner;
    }
}
