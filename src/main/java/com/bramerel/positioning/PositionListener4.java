/*
 * Listener for displacements, satellite batches, named sensor readings and wheelchair speed
 * changes; every method defaults to doing nothing.
 */
package com.bramerel.positioning;

import java.util.List;

public interface PositionListener4 extends Listener {
  default void onEvent(Displacement displacement) {}

  default void onSatelliteBatch(long timestamp, List satellites) {}

  default void onSensorData(String sensorType, long timestamp, double value) {}

  default void onWheelchairSpeedChange(float acceleration) {}
}
