/*
 * Session callbacks with empty defaults, so implementers override only what they need.
 */
package com.bramerel.positioning;

public interface SessionListener extends ErrorListener {

    default void onSessionStart() {}

    default void onFloorEnter(NamedToggle levelInfo) {}

    default void onSessionPause() {}
}
