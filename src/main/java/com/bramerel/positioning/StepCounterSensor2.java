/*
 * Abstract sensor component fixed to SensorType.StepCounter, naming itself by its simple class
 * name and leaving the rest to SensorComponent.
 */
package com.bramerel.positioning;

import android.content.Context;

/**
 * Sensor component for the step counter.
 */
public abstract class StepCounterSensor2 extends SensorComponent {
  public StepCounterSensor2(ServiceRegistry serviceLocator, TaskScheduler executor,
      Context context) {
    super(StepCounterSensor2.class.getSimpleName(), serviceLocator, executor, context,
        SensorType.StepCounter);
  }
}
