/*
 * Listener whose callbacks all have empty default bodies, so implementers override only the track,
 * segment, scale or bounds events they need.
 */
package com.bramerel.positioning;

/**
 * 导航接口
 */
public interface NavigationListener extends Listener {
    default void onTrackUpdate(double v, Motion motion) {
    }

    default void onSegment(ChangeExtra changeExtra) {
    }

    default void onSegmentUpdate(ChangeExtra changeExtra, double dist, double eta, Double etaBias) {
    }

    default void onScaleChanged(double scale) {
    }

    default void onBoundsChanged(double timestamp, double west, double south, double east) {
    }
}
