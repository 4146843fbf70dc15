/*
 * Android sensor listener for a BarometerEngine. An event passes only if its sensor matches the
 * engine's sensor type and sampling has started. Its values are then cloned into a PressureReading
 * with wall-clock, raw event and derived timestamps plus the accuracy, and dispatched from the
 * engine's executor. Accuracy changes are ignored.
 */
package com.bramerel.positioning;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import kotlin.Unit;

public final class PressureSensorListener implements SensorEventListener {
    public final BarometerEngine owner;

    public PressureSensorListener(BarometerEngine owner) {
        this.owner = owner;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        BarometerEngine barometerEngine = owner;
        SensorType[] locationSourceArr = new SensorType[1];
        Sensor eventSensor = event.sensor;
        locationSourceArr[0] = barometerEngine.sensorType;
        // The type match and the sampling-state check are both evaluated on the callback thread
        // before executeIf is called.
        boolean matches = SensorUtils.matchesAny(eventSensor, locationSourceArr) && owner.samplingState == SamplingState.SAMPLING_STARTED;
        barometerEngine.executeIf(matches, () -> emitPressureSample(event, owner));
    }

    private static Unit emitPressureSample(SensorEvent event, BarometerEngine instance) {
        BarometerEngine barometerEngine = instance;
        // Cloning gives the reading its own array, separate from the event's.
        float[] pressureValues = event.values.clone();
        long phoneTimeMs = System.currentTimeMillis();
        // The raw event.timestamp is kept and also converted with rewindMillis against the
        // wall-clock time just read.
        barometerEngine.dispatchEvent(new PressureReading(phoneTimeMs, event.timestamp, ElapsedTime.rewindMillis(phoneTimeMs, ElapsedTime.nowNanos(), event.timestamp), pressureValues, event.accuracy));
        return Unit.INSTANCE;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
