/*
 * Concrete magnetic-field sensor that looks up the default TYPE_MAGNETIC_FIELD sensor and turns
 * Android callbacks on and off through one MagneticFieldListener. samplingState guards both
 * transitions, so registering only happens from STOPPED and unregistering only from STARTED, and
 * neither happens unless the component is running.
 */
package com.bramerel.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public final class MagneticFieldSensor extends AbstractMagneticFieldSensor {
    public final SensorManager sensorManager;
    public final MagneticFieldListener listener;
    public final Sensor magneticSensor;

    public MagneticFieldSensor(ServiceRegistry serviceRegistration, TaskScheduler taskScheduler, Context context) {
        super(serviceRegistration, taskScheduler, context);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        listener = new MagneticFieldListener(this);
        // getDefaultSensor returns null on devices that have no magnetometer.
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    public final void stopSampling() {
        if (isRunning()) {
            if (samplingState == SamplingState.SAMPLING_STARTED) {
                samplingState = SamplingState.SAMPLING_STOPPED;
                // The state flips to STOPPED before unregistering, so the listener's STARTED check
                // rejects events that are still in flight.
                sensorManager.unregisterListener(listener, magneticSensor);
            }
        }
    }

    @Override
    public final void onUpdate(long timestamp) {
        // A value of -1 means no sampling. Any other value is cast to int and used as
        // registerListener's sampling period in microseconds.
        if (isRunning() && timestamp != -1) {
            if (samplingState == SamplingState.SAMPLING_STOPPED) {
                samplingState = SamplingState.SAMPLING_STARTED;
                sensorManager.registerListener(listener, magneticSensor, (int) timestamp);
            }
        }
    }
}
