/*
 * Callback interface for location events; every method has an empty default body, so implementers
 * override only the events they need and other events are ignored.
 */
package com.bramerel.positioning;

import kotlin.Pair;

import org.maplibre.geojson.Point;

/**
 * Receives location updates.
 */
public interface LocationListener extends Listener {
    default void onStart2() {
    }

    default void onStop2() {
    }

    default void onReset2() {
    }

    default void onPoint(Point loc) {
    }

    default void onEvent(LocationFix loc, ChangeExtra extra) {
    }

    default void onEventPaired(LocationFix o, Pair n, ChangeExtra extra) {
    }

    default void onEventWithSource(BluePoint location, LocationFix loc2, ChangeExtra extra) {
    }
}
