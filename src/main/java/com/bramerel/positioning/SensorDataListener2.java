/*
 * Single-method listener receiving a numeric sample, a long and a Motion; DualModeEngine
 * implements it by relaying each sample to its listeners.
 */
package com.bramerel.positioning;

public interface SensorDataListener2 extends Listener {
    void onSensorSample(double acceleration, long timeDelta, Motion velocityZ);
}
