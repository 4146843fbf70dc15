/*
 * Bridges Wi-Fi positioning callbacks to the controller. A reading triggers a global fix request,
 * and a fallback result updates the floor before being routed. Errors and quota delays each become
 * a single feedback event. Readings and results go through host.execute, while errors and quota
 * notices are reported on the calling thread.
 */
package com.bramerel.positioning;

import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

/**
 * Receives callbacks from the Wi-Fi positioning source: results, readings,
 * errors and quota delays.
 */
public final class WifiScanCallbacks implements OrchestratorListener {

    public final PositioningController2 host;

    public WifiScanCallbacks(PositioningController2 host) {
        this.host = host;
    }

    @Override
    public final void onWifiReading(WifiReading reading) {
        host.execute(() -> {
            Objects.toString(reading);
            FixRequestManager fixManager = host.globalFixTask;
            // A fresh LocationEventListener is the only listener, so the fix outcome is handled by
            // its callbacks.
            List listeners = CollectionsKt.listOf(new LocationEventListener(host));
            fixManager.requestFix(fixManager.fixHelper, listeners);

            return Unit.INSTANCE;
        });
    }

    @Override
    public final void onFallback(PositioningResult result) {
        host.execute(() -> {
            Objects.toString(result);
            String tag = host.name;
            // The floor is updated before routing, in the same order as in LocationEventListener.
            host.updateFloor(result.bluePoint.floor);

            // Results in an indoor building go to locateIndoor and all others go to
            // locateOutdoor.
            if (result.bluePoint.floor.isIndoor()) {
                host.locateIndoor(result);
            } else {
                host.locateOutdoor(result);
            }

            return Unit.INSTANCE;
        });
    }

    @Override
    public final void onError(ErrorKind kind) {
        Objects.toString(kind);
        FeedbackEvent[] errors = new FeedbackEvent[1];
        String tag = host.name;
        errors[0] = FeedbackFactory.createErrorForKind(host.context, kind);
        host.reportErrors(errors);
    }

    @Override
    public final void onQuotaEmpty(long delayTime) {
        // Rounds up to whole seconds: 4500 ms becomes 5 and 4000 ms stays 4.
        long delaySecond = (long) Math.ceil(delayTime / 1000.0);

        FeedbackEvent[] errors = new FeedbackEvent[1];
        errors[0] = new FeedbackEvent(FeedbackLevel.ERROR_LEVEL3, FeedbackCode.WIFI_NOT_READY,
                host.context.getString(R.string.wifi_not_ready, String.valueOf(delaySecond)));
        host.reportErrors(errors);
    }
}
