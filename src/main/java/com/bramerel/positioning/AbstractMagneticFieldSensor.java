/*
 * Abstract base for magnetic-field sensor components. It passes the registry, scheduler and
 * context to SensorComponent and fixes the sensor type to MagneticField.
 */
package com.bramerel.positioning;

import android.content.Context;

/**
 * 地磁传感器基础数据类
 */
public abstract class AbstractMagneticFieldSensor extends SensorComponent {
    public AbstractMagneticFieldSensor(ServiceRegistry serviceRegistration, TaskScheduler taskScheduler, Context context) {
        // The name passed up is this abstract class's own simple name, so every subclass reports
        // the same name.
        super(
                AbstractMagneticFieldSensor.class.getSimpleName(),
                serviceRegistration,
                taskScheduler,
                context,
                SensorType.MagneticField
        );
    }
}
