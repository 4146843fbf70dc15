/*
 * Base for sensor components bound to the linear acceleration type. Every subclass passes this
 * class's simple name, so all share one component name.
 */
package com.bramerel.positioning;

import android.content.Context;

public abstract class LinearSensorBase extends SensorComponent {

    public LinearSensorBase(
            ServiceRegistry coroutineScopesProvider,
            TaskScheduler taskProcessorProvider,
            Context context
    ) {
        super(
                LinearSensorBase.class.getSimpleName(), coroutineScopesProvider, taskProcessorProvider, context, SensorType.LinearAcceleration
        );
    }
}
