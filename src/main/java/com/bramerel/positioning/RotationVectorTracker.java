/*
 * Controls registration of the device's default game-rotation-vector sensor for its listener. It
 * switches samplingState between stopped and started so each transition registers or unregisters
 * once, and it keeps the last orientation the listener wrote.
 */
package com.bramerel.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public final class RotationVectorTracker extends SensorProviderBase {

    public final SensorManager sensorManager;
    public final Sensor rotationSensor;
    public final RotationVectorListener listener;

    /** Latest orientation read from the sensor */
    public final IdentityMatrix orientation = new IdentityMatrix();

    public RotationVectorTracker(ServiceRegistry registry, TaskScheduler scheduler, Context context) {
        super(registry, scheduler, context);

        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener = new RotationVectorListener(this);
        this.rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
    }

    @Override
    public final void stopSampling() {
        if (!isRunning()) return;
        if (samplingState == SamplingState.SAMPLING_STARTED) {
            samplingState = SamplingState.SAMPLING_STOPPED;
            sensorManager.unregisterListener(listener, rotationSensor);
        }
    }

    @Override
    public final void onUpdate(long mask) {
        if (!isRunning()) return;
        // A mask of -1 is ignored; otherwise it is cast to int and passed to registerListener as
        // the sampling period.
        if (mask == -1) return;
        // Only a stopped tracker registers, so an update while already started leaves the current
        // rate unchanged.
        if (samplingState == SamplingState.SAMPLING_STOPPED) {
            samplingState = SamplingState.SAMPLING_STARTED;
            sensorManager.registerListener(listener, rotationSensor, (int)mask);
        }
    }
}
