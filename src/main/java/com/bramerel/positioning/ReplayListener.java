package com.bramerel.positioning;

/**
 * Marker interface for listeners of prerecorded location replay.
 */
public interface ReplayListener extends Listener {
    default void onRefresh() {}
}
