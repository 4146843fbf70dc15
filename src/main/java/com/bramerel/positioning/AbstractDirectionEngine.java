/*
 * Base class for direction engines: registers itself as a sensor component of type
 * SensorType.Direction, tagged with this class's simple name.
 */
package com.bramerel.positioning;

import android.content.Context;

public abstract class AbstractDirectionEngine extends SensorComponent {
    public AbstractDirectionEngine(ServiceRegistry serviceProvider, TaskScheduler timer, Context context) {
        super(AbstractDirectionEngine.class.getSimpleName(), serviceProvider, timer, context, SensorType.Direction);
    }
}
