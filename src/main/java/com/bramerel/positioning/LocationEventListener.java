/*
 * Hands fallback location results to the controller on its executor, marked as outdoor results,
 * and raises a weak-GPS error when notified ready.
 */
package com.bramerel.positioning;

import java.util.Objects;

import kotlin.Unit;

/**
 * Receives fallback location results and reports a weak GPS signal.
 */
public final class LocationEventListener implements ResultCallback {

    public final PositioningController2 host;

    public LocationEventListener(PositioningController2 host) {
        this.host = host;
    }

    @Override
    public final void onResult(PositioningResult result) {
        host.execute(() -> {
            Objects.toString(result);
            String tag = host.name;
            // The floor is updated before the result is handed on, so the controller already holds
            // this result's floor while processing it.
            host.updateFloor(result.bluePoint.floor);
            host.onPositioningResult(result, AdState.OUTDOOR);
            return Unit.INSTANCE;
        });
    }

    @Override
    public final void onReady() {
        // Runs on the calling thread, unlike onResult.
        FeedbackEvent[] errors = new FeedbackEvent[1];
        errors[0] = new FeedbackEvent(FeedbackLevel.ERROR_LEVEL2, FeedbackCode.WEAK_GPS_SIGNAL,
                host.context.getString(R.string.weak_gps_signal));
        host.reportErrors(errors);
    }
}
