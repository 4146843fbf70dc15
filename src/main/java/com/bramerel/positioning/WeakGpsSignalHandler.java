/*
 * ResultCallback for an OutdoorLocator whose callbacks both run on the locator's executor. onReady
 * sends a level-2 WEAK_GPS_SIGNAL error feedback to the locator's event listeners. onResult fuses
 * the new result with the locator's last position as Gaussian estimates and dispatches the fused
 * estimate as an outdoor update.
 */
package com.bramerel.positioning;

import android.content.Context;

import kotlin.Unit;

/**
 * 检测GPS在室外真实弱信号元素回调
 */
public final class WeakGpsSignalHandler implements ResultCallback {

    public final OutdoorLocator manager;

    public WeakGpsSignalHandler(OutdoorLocator manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(PositioningResult result) {
        manager.execute(() -> updateGpsState(manager, result));
    }

    @Override
    public void onReady() {
        manager.execute(() -> reportWeakSignal(manager));
    }

    private static Unit reportWeakSignal(OutdoorLocator instance) {
        OutdoorLocator outdoorLocator = instance;
        String str = outdoorLocator.name;
        Context context = outdoorLocator.context;
        // The feedback text comes from the weak_gps_signal string resource of the locator's
        // context.
        FeedbackEvent it = new FeedbackEvent(FeedbackLevel.ERROR_LEVEL2, FeedbackCode.WEAK_GPS_SIGNAL, context.getString(R.string.weak_gps_signal));
        PositioningController3.sendFeedback(it, outdoorLocator.name, outdoorLocator.eventListeners);
        return Unit.INSTANCE;
    }

    private static Unit updateGpsState(OutdoorLocator instance, PositioningResult da1) {
        OutdoorLocator outdoorLocator = instance;
        PositioningResult result = da1;
        String str = outdoorLocator.name;
        BluePoint estimate = outdoorLocator.lastPosition;
        // Without a previous position, the new result is dropped and nothing is dispatched.
        if (estimate != null) {
            // Both inputs are converted to Gaussian form before fusion: the previous blue point
            // with toGaussianFromEstimate, and the new result with toGaussian.
            outdoorLocator.dispatchOutdoor(GaussianMath.fuseEstimates(GaussianMath.toGaussianFromEstimate(estimate), GaussianMath.toGaussian(result)));
        }
        return Unit.INSTANCE;
    }
}
