/*
 * Starts and stops delivery from the device's default gravity sensor through SensorManager. The
 * inherited samplingState gates each register and unregister so that they pair up. Events go to a
 * GravityEventForwarder, which turns them into AttitudeReading dispatches on this engine.
 */
package com.bramerel.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/* ================================================= */
public final class GravityEngine extends GravityEngineBase {
    public final SensorManager sensorManager;
    public final GravityEventForwarder listener;
    public final Sensor gravitySensor;

    public GravityEngine(
            final ServiceRegistry registry,
            final TaskScheduler config,
            final Context cx)
    {
        super(registry, config, cx);
        sensorManager = (SensorManager) cx.getSystemService(Context.SENSOR_SERVICE);
        listener = new GravityEventForwarder(this);
        // getDefaultSensor returns null on a device without a gravity sensor.
        gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
    }

    @Override
    public final void stopSampling() {
        // Only a running engine that has started sampling unregisters, and the state flips first,
        // so repeated calls do nothing.
        if (isRunning() && samplingState == SamplingState.SAMPLING_STARTED) {
            samplingState = SamplingState.SAMPLING_STOPPED;
            sensorManager.unregisterListener(listener, gravitySensor);
        }
    }

    @Override
    public final void onUpdate(final long t) {
        // -1 means no sampling. Any other value is the sampling period in microseconds for
        // registerListener, narrowed to int.
        if (isRunning() && t != -1L && samplingState == SamplingState.SAMPLING_STOPPED) {
            samplingState = SamplingState.SAMPLING_STARTED;
            sensorManager.registerListener(listener, gravitySensor, (int) t);
        }
    }
}
