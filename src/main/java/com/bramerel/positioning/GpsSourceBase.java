/*
 * Abstract base for GPS sensor components: each subclass passes its collaborators up and registers
 * under the name GpsSourceBase with sensor type GPS.
 */
package com.bramerel.positioning;

import android.content.Context;

/**
 * Base class for GPS sources.
 */
public abstract class GpsSourceBase extends SensorComponent {
    public GpsSourceBase(ServiceRegistry serviceRegistry, TaskScheduler taskScheduler, Context componentContext) {
        super(GpsSourceBase.class.getSimpleName(),
                serviceRegistry,
                taskScheduler,
                componentContext,
                SensorType.GPS);
    }
}
