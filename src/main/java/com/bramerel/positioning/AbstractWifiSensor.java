/*
 * Abstract Wifi sensor built on SamplingSensorEngine, with its type fixed to Wifi and its name
 * fixed to this abstract class's simple name.
 */
package com.bramerel.positioning;

import android.content.Context;

public abstract class AbstractWifiSensor extends SamplingSensorEngine {
    public AbstractWifiSensor(ServiceRegistry serviceRegistration, TaskScheduler taskScheduler, Context context) {
        super(AbstractWifiSensor.class.getSimpleName(), serviceRegistration, taskScheduler, context, SensorType.Wifi);
    }
}
