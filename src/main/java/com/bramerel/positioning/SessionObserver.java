package com.bramerel.positioning;

/**
 * Notified once when a session starts and once when it stops.
 */
public interface SessionObserver extends Listener {
    void onSessionStarted(LocationFix sessionId, Context2 metadata);
    void onSessionStopped(LocationFix sessionId, Context2 metadata);
}
