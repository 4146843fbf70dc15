package com.bramerel.positioning;

/**
 * Receives error notifications.
 */
public interface ErrorListener {
    /**
     * Called when an error occurs.
     */
    default void onError(ErrorKind errorKind) {
    }
}
