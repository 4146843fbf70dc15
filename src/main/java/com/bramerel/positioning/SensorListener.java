/*
 * Listener whose every callback has an empty default, so implementations override only the status,
 * count, timestamp, update, distance, delay or lifecycle events they need.
 */
package com.bramerel.positioning;

public interface SensorListener extends Listener {

    default void onStatusChanged(int status) {
    }

    default void onCountUpdate(int count, long timestamp) {
    }

    default void onTimestamp(long timestamp) {
    }

    default void onUpdate(Timestamped update) {
    }

    default void onEnabledChanged(boolean enabled) {
    }

    default void onDistance(double distance) {
    }

    default void onDelay(long ts) {
    }

    default void onStart() {
    }

    default void onStop() {
    }

    default void onReset() {
    }

    default void onPause() {
    }
}
