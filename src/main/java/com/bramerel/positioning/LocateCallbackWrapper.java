/*
 * Adapts orchestrator events for an IndoorPositionController and runs each reaction through
 * owner.execute. Wifi readings and empty-quota events go to errorCallback. An invalid event
 * attaches a fresh wrapper with the same callbacks to the owner's uiController. A fallback result
 * carrying wifi data updates the owner's floor and last location, then passes the previous floor
 * and the built record to callback.
 */
package com.bramerel.positioning;

import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Routes orchestrator events to a success callback and an error callback, each run through
 * owner.execute.
 */
public final class LocateCallbackWrapper implements OrchestratorListener {
    public final IndoorPositionController owner;
    public final Function2 callback;
    public final Function1 errorCallback;
    /**
     * Passed on unchanged to uiController.attach and to any re-created wrapper.
     */
    public final Set pending;

    public LocateCallbackWrapper(IndoorPositionController owner,
                                 Set pending,
                                 Function2 callback,
                                 Function1 errorCallback) {
        this.owner = owner;
        this.callback = callback;
        this.errorCallback = errorCallback;
        this.pending = pending;
    }

    @Override
    public void onWifiReading(WifiReading reading) {
        owner.execute(() -> {
            errorCallback.invoke(reading);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onQuotaEmpty(long geofenceId) {
        owner.execute(() -> {
            // No reading exists here, so errorCallback gets null; the geofence id is not passed
            // on.
            errorCallback.invoke(null);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onInvalid() {
        IndoorPositionController owner = this.owner;
        Set pending = this.pending;
        Function2 callback = this.callback;
        Function1 errorCallback = this.errorCallback;
        owner.execute(() -> {
            // A new wrapper with the same pending set and callbacks is attached together with
            // owner.listener.
            owner.uiController.attach(owner.scanner, pending,
                    CollectionsKt.listOf(new OrchestratorListener[]{
                            new LocateCallbackWrapper(owner, pending, callback, errorCallback), owner.listener}));
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onFallback(PositioningResult result) {
        IndoorPositionController owner = this.owner;
        Function2 callback = this.callback;
        owner.execute(() -> {
            WifiPositioningResult wifiResult = result.wifiResult;
            // Without a wifi result nothing changes and neither callback runs.
            if (wifiResult == null) {
                String ignored = owner.name;
                return Unit.INSTANCE;
            }

            result.toString();
            String ownerName = owner.name;

            // The locating flag is cleared even when no last location exists.
            owner.floorLocator.locating.compareAndSet(true, false);
            BluePoint lastLocation = owner.lastLocation;
            if (lastLocation != null) {
                // lastFloor is read before switchFloor, so the callback gets the floor held before
                // the change.
                LocationFix lastFloor = lastLocation.floor;
                owner.switchFloor(wifiResult.floorId, FloorChangeReason.LOCATE);
                PositioningResult record = PositioningHelpers.buildRecord(wifiResult);
                BluePoint newLocation = record.bluePoint;
                owner.lastLocation = newLocation;
                callback.invoke(lastFloor, record);
            }
            return Unit.INSTANCE;
        });
    }
}
