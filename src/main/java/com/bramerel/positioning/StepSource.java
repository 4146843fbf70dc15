/*
 * Contract for starting and stopping sensors by type, checking availability, reading the latest
 * paired reading and registering listeners.
 */
package com.bramerel.positioning;

import kotlin.Pair;

/**
 * Sensor source contract.
 */
public interface StepSource {

  boolean stopSensor(SensorType sensor);

  boolean isAvailable();

  boolean startWithDelay(SensorType sensor, long samplingPeriodUs);

  boolean stopAllSensors();

  Pair<Integer, Long> latestReading();

  void addListener(SensorListener listener);

  void removeListener(SensorListener listener);
}
