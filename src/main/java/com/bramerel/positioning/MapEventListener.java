/*
 * Listener with feedback, floor-change, location and positioning-result callbacks, each doing
 * nothing unless overridden.
 */
package com.bramerel.positioning;

public interface MapEventListener extends Listener {
    default void onFeedback(FeedbackEvent event) {
    }

    default void onFloorChanged(FloorChangeState event) {
    }

    default void onLocation(BluePoint fix) {
    }

    default void onPositioningResult(PositioningResult result, AdState adState) {
    }
}
