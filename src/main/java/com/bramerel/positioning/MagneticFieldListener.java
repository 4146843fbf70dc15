/*
 * Android sensor listener for a MagneticFieldSensor. An event is passed on only if its sensor
 * matches the owner's sensor type and sampling has started. Its values are then copied into a
 * MagneticFieldReading with wall-clock, raw event and derived timestamps plus the accuracy, and
 * dispatched from the owner's executor. Accuracy-change callbacks are ignored.
 */
package com.bramerel.positioning;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.Arrays;

import kotlin.Unit;

public final class MagneticFieldListener implements SensorEventListener {
    public final MagneticFieldSensor sensor;

    public MagneticFieldListener(MagneticFieldSensor sensor) {
        this.sensor = sensor;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        MagneticFieldSensor magneticFieldSensor = sensor;
        SensorType[] locationSourceArr = new SensorType[1];
        Sensor eventSensor = event.sensor;
        locationSourceArr[0] = magneticFieldSensor.sensorType;
        // Both conditions are checked on the sensor callback thread, and executeIf receives the
        // combined result.
        boolean matches = SensorUtils.matchesAny(eventSensor, locationSourceArr) && sensor.samplingState == SamplingState.SAMPLING_STARTED;
        magneticFieldSensor.executeIf(matches, () -> emitMagneticSample(event, sensor));
    }

    private static Unit emitMagneticSample(SensorEvent event, MagneticFieldSensor instance) {
        // The value array is copied, so the reading does not share the event's array.
        float[] fieldValues = Arrays.copyOf(event.values, event.values.length);
        long phoneTimeMs = System.currentTimeMillis();
        MagneticFieldSensor magneticFieldSensor = instance;
        String str = magneticFieldSensor.name;
        // event.timestamp is passed both raw and converted through rewindMillis against the
        // wall-clock time just read.
        magneticFieldSensor.dispatchEvent(new MagneticFieldReading(phoneTimeMs, event.timestamp, ElapsedTime.rewindMillis(phoneTimeMs, ElapsedTime.nowNanos(), event.timestamp), fieldValues, event.accuracy));
        return Unit.INSTANCE;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
