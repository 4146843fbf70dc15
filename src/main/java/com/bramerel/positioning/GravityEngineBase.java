/*
 * Fixes the component name to this base class's simple name and the sensor type to Gravity, so
 * every subclass shares that name and type.
 */
package com.bramerel.positioning;

import android.content.Context;

/* ================================================= */
public abstract class GravityEngineBase extends SensorComponent {
    public GravityEngineBase(
            final ServiceRegistry registry,
            final TaskScheduler config,
            final Context cx) {
        super(
                GravityEngineBase.class.getSimpleName(),
                registry,
                config,
                cx,
                SensorType.Gravity
        );
    }
}
