/*
 * GNSS sensor that switches raw measurement delivery on and off by registering or unregistering
 * one callback with the system LocationManager, and tracks the switch in samplingState. onUpdate
 * starts sampling only from the stopped state, and stopSampling stops only from the started state,
 * so repeated calls in either direction do nothing and registrations never stack. Both methods
 * also require isRunning().
 */
package com.bramerel.positioning;

import android.content.Context;
import android.location.LocationManager;

/**
 * GNSS 传感器实现，按采样状态注册或注销 GNSS 原始测量回调。
 */
public final class GnssSensor extends GnssSensorBase {

    public final LocationManager locationManager;

    /**
     * One instance for the sensor's lifetime, so the unregister call matches the earlier
     * registration.
     */
    public final GnssMeasurementsCallback measurementCallback;

    /**
     * @param serviceDispatcher 服务注册表
     * @param taskScheduler     任务调度器
     * @param context           系统上下文
     */
    public GnssSensor(ServiceRegistry serviceDispatcher, TaskScheduler taskScheduler, Context context) {
        super(serviceDispatcher, taskScheduler, context);

        // Taken once at construction; the cast assumes the location service is present.
        Object ref = context.getSystemService(Context.LOCATION_SERVICE);
        LocationManager serverRef = (LocationManager) ref;
        this.locationManager = serverRef;
        // Created last and handed this, so the callback can read samplingState and dispatch
        // through this sensor.
        this.measurementCallback = new GnssMeasurementsCallback(this);
    }

    @Override
    public final void stopSampling() {
        if (isRunning() && this.samplingState == SamplingState.SAMPLING_STARTED) {
            // The state flips before unregistering, so any event still delivered is dropped by the
            // callback's SAMPLING_STARTED check.
            this.samplingState = SamplingState.SAMPLING_STOPPED;
            this.locationManager.unregisterGnssMeasurementsCallback(this.measurementCallback);
        }
    }

    /**
     * 仅当 update 不为 -1 且当前未在采样时注册 GNSS 测量回调。
     */
    @Override
    public final void onUpdate(long update) {
        if (isRunning() && update != -1L && this.samplingState == SamplingState.SAMPLING_STOPPED) {
            // The state is set before registering, so the first events the system delivers already
            // pass the callback's check.
            this.samplingState = SamplingState.SAMPLING_STARTED;
            this.locationManager.registerGnssMeasurementsCallback(this.measurementCallback);
        }
    }
}
