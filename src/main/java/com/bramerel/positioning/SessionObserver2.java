/*
 * Error listener adding session-end and floor-entry callbacks, both doing nothing by default.
 */
package com.bramerel.positioning;

public interface SessionObserver2 extends ErrorListener {
    default void onSessionEnd() {
    }

    default void onFloorEnter(NamedToggle floorId) {
    }
}
