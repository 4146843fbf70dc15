/*
 * Turns the default accelerometer on and off through SensorManager while the component runs.
 * samplingState makes sure the shared forwarder is registered at most once and is unregistered
 * only when it was started.
 */
package com.bramerel.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public final class SensorTracker extends AccelerometerSensorBase {
    public final SensorManager sensorManager;
    public final SensorEventForwarder sensorListener;
    public final Sensor accelerometer;

    @Override
    public final void stopSampling() {
        // A repeated stop, or a stop while the component is not running, does nothing.
        if (this.isRunning() && this.samplingState == SamplingState.SAMPLING_STARTED) {
            this.samplingState = SamplingState.SAMPLING_STOPPED;
            this.sensorManager.unregisterListener(this.sensorListener, this.accelerometer);
        }

    }

    @Override
    public final void onUpdate(long debounceValue) {
        // -1 is never used as a sampling period, so it leaves the sensor untouched.
        if (this.isRunning() && debounceValue != -1L) {
            if (this.samplingState == SamplingState.SAMPLING_STOPPED) {
                this.samplingState = SamplingState.SAMPLING_STARTED;
                // debounceValue is passed as the sampling period argument of registerListener.
                this.sensorManager.registerListener(this.sensorListener, this.accelerometer, (int)debounceValue);
            }

        }
    }

    public SensorTracker(ServiceRegistry sl, TaskScheduler scheduler, Context context) {
        super(sl, scheduler, context);
        // "sensor" is Context.SENSOR_SERVICE, and type 1 below is Sensor.TYPE_ACCELEROMETER;
        // getDefaultSensor returns null when the device has none.
        this.sensorManager = (SensorManager)context.getSystemService("sensor");
        this.sensorListener = new SensorEventForwarder(this);
        this.accelerometer = this.sensorManager.getDefaultSensor(1);
    }
}
