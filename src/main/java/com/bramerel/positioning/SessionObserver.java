/*
 * Listener told when a session starts and when it stops, with metadata for each event.
 */
package com.bramerel.positioning;

public interface SessionObserver extends Listener {
    void onSessionStarted(LocationFix sessionId, FloorChangeReason metadata);
    void onSessionStopped(LocationFix sessionId, FloorChangeReason metadata);
}
