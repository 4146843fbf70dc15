/*
 * Each callback is reposted onto the controller's executor. A fallback with a wifi result switches
 * to that result's floor, builds a record from it, stores its blue point as lastPosition and
 * publishes it. A wifi reading moves the controller to a new OutdoorFloorId, and an empty quota
 * schedules a delayed fix request.
 */
package com.bramerel.positioning;

import java.util.Objects;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

/**
 * Forwards {@link OrchestratorListener} events to {@link IndoorPositionController}.
 */
public final class LocateEventHandler implements OrchestratorListener {

    public final IndoorPositionController manager;

    public LocateEventHandler(IndoorPositionController manager) {
        this.manager = manager;
    }

    @Override
    public void onFallback(PositioningResult deviceData) {
        manager.execute(() -> applyDeviceData(deviceData, manager, this));
    }

    private static Unit applyDeviceData(PositioningResult da1, IndoorPositionController instance, LocateEventHandler iu2) {
        PositioningResult deviceData = da1;
        Objects.toString(deviceData);
        String str = instance.name;
        WifiPositioningResult it = deviceData.wifiResult;
        // Without a wifi result, the fallback changes nothing: no floor switch, no lastPosition
        // update and no publish.
        if (it != null) {
            instance.switchFloor(it.floorId, FloorChangeReason.LOCATE);
            PositioningResult result = PositioningHelpers.buildRecord(it);
            // lastPosition is set from the built record before publishResult runs.
            instance.lastPosition = result.bluePoint;
            instance.publishResult(result);
        }
        return Unit.INSTANCE;
    }

    @Override
    public void onQuotaEmpty(long interval) {
        manager.execute(() -> scheduleQuotaRecovery(interval, manager));
    }

    private static Unit scheduleQuotaRecovery(long intervalMillis, IndoorPositionController instance) {
        String str = instance.name;
        // The task is keyed by rescanTag and delayed by the interval plus 50 ms; for example, 2000
        // becomes 2050.
        instance.submitDelayTask(instance.rescanTag, intervalMillis + 50, () -> notifyWifiQuotaRecovered(instance));
        return Unit.INSTANCE;
    }

    private static Unit notifyWifiQuotaRecovered(IndoorPositionController instance) {
        IndoorPositionController indoorPositionController = instance;
        String string = indoorPositionController.context.getString(R.string.global_location_fix_on_wifi_quota_recovered);
        // Requests a fix with the quota-recovered reason string and reports to both ownerCallback
        // and listener; failureNotifier is passed as the failure handler.
        indoorPositionController.uiController.requestFixWithCallback(null, true, indoorPositionController.failureNotifier, string, CollectionsKt.listOf(new OrchestratorListener[]{indoorPositionController.ownerCallback, indoorPositionController.listener}));
        return Unit.INSTANCE;
    }

    @Override
    public void onWifiReading(WifiReading locationSample) {
        manager.execute(() -> requestLocate(manager));
    }

    private static Unit requestLocate(IndoorPositionController instance) {
        String str = instance.name;
        // The reading's content is unused; its arrival alone switches to a new OutdoorFloorId with
        // reason LOCATE.
        instance.switchFloor(new OutdoorFloorId(), FloorChangeReason.LOCATE);
        return Unit.INSTANCE;
    }
}
