/*
 * Receives orchestrator callbacks for an OutdoorLocator and reposts each one onto the locator's
 * executor, so the locator's state changes happen there rather than on the calling thread. A
 * fallback result with a wifi part goes to handleLocationRequest. A wifi reading switches the
 * locator's mode to OUTDOOR. An error becomes feedback for the event listeners, and an empty quota
 * schedules a delayed fix restart.
 */
package com.bramerel.positioning;

import java.util.Objects;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

/**
 * 主要用于处理部分回调，定位错误等
 */
public final class IndoorEventHandler implements OrchestratorListener {

    public final OutdoorLocator manager;

    public IndoorEventHandler(OutdoorLocator manager) {
        this.manager = manager;
    }

    @Override
    public void onFallback(PositioningResult deviceData) {
        manager.execute(() -> handleLocationData(deviceData, manager, this));
    }

    @Override
    public void onWifiReading(WifiReading locationSample) {
        // The reading's content is not used; its arrival alone triggers the switch to OUTDOOR.
        manager.execute(() -> notifyOutdoor(manager));
    }

    private static Unit notifyOutdoor(OutdoorLocator instance) {
        String str = instance.name;
        instance.updateMode(FloorChangeState.OUTDOOR);
        return Unit.INSTANCE;
    }

    @Override
    public void onQuotaEmpty(long interval) {
        manager.execute(() -> scheduleIndoorCheck(interval, manager));
    }

    private static Unit scheduleIndoorCheck(long intervalMillis, OutdoorLocator instance) {
        OutdoorLocator outdoorLocator = instance;
        String str = outdoorLocator.name;
        // The restart is keyed by rescanKey and delayed by the interval plus 50 ms; for example,
        // an interval of 1000 runs it after 1050 ms.
        outdoorLocator.submitDelayTask(outdoorLocator.rescanKey, intervalMillis + 50, () -> notifyEnteringIndoor(outdoorLocator));
        return Unit.INSTANCE;
    }

    private static Unit notifyEnteringIndoor(OutdoorLocator instance) {
        OutdoorLocator outdoorLocator = instance;
        String string = outdoorLocator.context.getString(R.string.global_location_fix_on_entering_indoor);
        // The fix restarts through the locator's quota manager, with the entering-indoor string as
        // its reason and quotaListener as the single listener.
        FixRequestManager.restartFix(outdoorLocator.quotaManager, true, string, CollectionsKt.listOf(outdoorLocator.quotaListener));
        return Unit.INSTANCE;
    }

    @Override
    public void onError(ErrorKind kind) {
        manager.execute(() -> reportError(kind, manager));
    }

    private static Unit reportError(ErrorKind kind, OutdoorLocator instance) {
        OutdoorLocator outdoorLocator = instance;
        Objects.toString(kind);
        String str = outdoorLocator.name;
        // Builds an error feedback for the given kind and sends it, tagged with the locator's
        // name, to the locator's event listeners.
        PositioningController3.sendFeedback(FeedbackFactory.createErrorForKind(outdoorLocator.context, kind), outdoorLocator.name, outdoorLocator.eventListeners);
        return Unit.INSTANCE;
    }

    private static Unit handleLocationData(PositioningResult da1, OutdoorLocator instance, IndoorEventHandler l) {
        PositioningResult deviceData = da1;
        Objects.toString(deviceData);
        String str = instance.name;
        WifiPositioningResult it = deviceData.wifiResult;
        // Results without a wifi part are ignored; nothing is forwarded.
        if (it != null) {
            instance.handleLocationRequest(it);
        }
        return Unit.INSTANCE;
    }
}
