/*
 * Base for sensor components bound to the game rotation vector type. Every subclass passes this
 * class's simple name, so all share one component name.
 */
package com.bramerel.positioning;

import android.content.Context;

public abstract class SensorProviderBase extends SensorComponent {

    public SensorProviderBase(
            ServiceRegistry coroutineScopesProvider,
            TaskScheduler taskProcessorProvider,
            Context context) {
        super(
                SensorProviderBase.class.getSimpleName(),
                coroutineScopesProvider, taskProcessorProvider, context, SensorType.GameRotationVector
        );
    }
}
