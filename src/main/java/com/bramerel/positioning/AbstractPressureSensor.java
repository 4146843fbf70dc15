/*
 * Abstract base for pressure sensor components. It passes the registry, scheduler and context to
 * SensorComponent and fixes the sensor type to Pressure.
 */
package com.bramerel.positioning;

import android.content.Context;

/**
 * 气压传感器基础数据类
 */
public abstract class AbstractPressureSensor extends SensorComponent {
    public AbstractPressureSensor(ServiceRegistry serviceRegistration, TaskScheduler taskScheduler, Context context) {
        // The name comes from this abstract class, not the subclass, so all subclasses share it.
        super(
                AbstractPressureSensor.class.getSimpleName(),
                serviceRegistration,
                taskScheduler,
                context,
                SensorType.Pressure
        );
    }
}
