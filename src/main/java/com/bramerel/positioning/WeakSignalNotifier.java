package com.bramerel.positioning;

import kotlin.Unit;

/**
 * Manages the GPS location result
 */
public final class WeakSignalNotifier implements ResultCallback {
    public final PositioningController2 host;

    public WeakSignalNotifier(PositioningController2 host) {
        this.host = host;
    }

    /**
     * Manages the result callback
     * @param result the callback result
     */
    @Override
    public final void onResult(PositioningResult result) {
        // report the location
        host.execute(() -> {
            // Delivery runs through execute, while the weak-signal report in onReady is sent
            // directly.
            host.onPositioningResult(result, AdState.OUTDOOR);
            return Unit.INSTANCE;
        });
    }

    /**
     * Reports a weak GPS signal
     */
    @Override
    public final void onReady() {
        host.reportErrors(
                new FeedbackEvent(
                        FeedbackLevel.ERROR_LEVEL2,
                        FeedbackCode.WEAK_GPS_SIGNAL,
                        host.context.getString(R.string.weak_gps_signal)
                )
        );
    }
}
