/*
 * Listener with empty default callbacks for a reset and for position samples carrying coordinates,
 * candidate pressure readings, motion and a timestamp.
 */
package com.bramerel.positioning;

import java.util.List;

/**
 * 位置采样监听接口
 */
public interface SensorDataListener extends Listener {
    default void onReset() {
    }

    default void onPositionSample(double lat, double lng, List<PressureReading> candidates, Motion motion, double timestamp) {
    }
}
