/*
 * Abstract SensorComponent fixed to the accelerometer sensor type; the constructor only forwards
 * its arguments to the parent.
 */
package com.bramerel.positioning;

import android.content.Context;

/**
 * 加速度传感器抽象层。
 */
public abstract class AccelerometerSensorBase extends SensorComponent {

    /**
     * @param serviceDispatcher 服务注册表
     * @param taskScheduler     任务调度器
     * @param context           系统上下文
     */
    public AccelerometerSensorBase(ServiceRegistry serviceDispatcher, TaskScheduler taskScheduler, Context context) {
        // The name comes from AccelerometerSensorBase.class rather than getClass(), so every
        // subclass reports the same component name.
        super(
                AccelerometerSensorBase.class.getSimpleName(),
                serviceDispatcher,
                taskScheduler,
                context,
                SensorType.Accelerometer
        );
    }
}
