/*
 * Listener for feedback events whose onUpdate defaults to doing nothing, so implementers override
 * it only when they need it.
 */
package com.bramerel.positioning;

public interface StateListener extends Listener {
    default void onUpdate(FeedbackEvent record) {
    }
}
