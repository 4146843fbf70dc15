package com.bramerel.positioning;

/**
 * Extends SensorListener without adding methods, so it only serves as a distinct type.
 */
public interface MotionSensorListener extends SensorListener {
}
