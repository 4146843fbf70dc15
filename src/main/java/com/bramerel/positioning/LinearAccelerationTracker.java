/*
 * Starts and stops delivery of the device's default linear-acceleration sensor to its listener. It
 * moves samplingState between SAMPLING_STOPPED and SAMPLING_STARTED so that each start registers
 * the listener once and each stop unregisters it once.
 */
package com.bramerel.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public final class LinearAccelerationTracker extends LinearSensorBase {

    public final SensorManager sensorManager;
    public final Sensor linearSensor;
    public final LinearAccelerationListener listener;

    public LinearAccelerationTracker(ServiceRegistry registry, TaskScheduler scheduler, Context context) {
        super(registry, scheduler, context);

        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener = new LinearAccelerationListener(this);
        this.linearSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
    }

    @Override
    public final void stopSampling() {
        if (!isRunning()) return;
        if (samplingState == SamplingState.SAMPLING_STARTED) {
            samplingState = SamplingState.SAMPLING_STOPPED;
            sensorManager.unregisterListener(listener, linearSensor);
        }
    }

    @Override
    public final void onUpdate(long mask) {
        if (!isRunning()) return;
        // A mask of -1 leaves sampling as it is.
        if (mask == -1) {
            return;
        }
        // Only a stopped tracker registers, so a later update with a different mask leaves a
        // running sensor's rate unchanged; the mask is cast to int and passed as the sampling
        // period.
        if (samplingState == SamplingState.SAMPLING_STOPPED) {
            samplingState = SamplingState.SAMPLING_STARTED;
            sensorManager.registerListener(listener, linearSensor, (int)mask);
        }
    }
}
