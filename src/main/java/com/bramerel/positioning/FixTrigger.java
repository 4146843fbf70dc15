/*
 * Asks bearingProvider to re-anchor its heading when a point, a GPS reading or a Wi-Fi status
 * change arrives, each through execute. readyFlag records that the first GPS or status event since
 * the last stop has been seen. That first event refreshes only when pendingFlag is set, and clears
 * it, while every later event refreshes unconditionally. doStop clears both flags so the next
 * event is treated as first again.
 */
package com.bramerel.positioning;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import org.maplibre.geojson.Point;

public final class FixTrigger extends LifecycleComponent implements PositionListener2, SensorListener, LocationListener {
    public final BearingProvider bearingProvider;
    public final AtomicBoolean pendingFlag;
    public final AtomicBoolean readyFlag;

    public FixTrigger(
            BearingProvider bearingProvider,
            ServiceRegistry coroutineScopesProvider,
            ThrottledEventCounter handlerProvider) {
        super(FixTrigger.class.getSimpleName(), coroutineScopesProvider, handlerProvider);
        this.bearingProvider = bearingProvider;
        this.pendingFlag = new AtomicBoolean(false);
        this.readyFlag = new AtomicBoolean(false);
    }

    @Override
    public final void doStop() {
        pendingFlag.set(false);
        readyFlag.set(false);
    }

    /**
     * Point events refresh regardless of either flag.
     */
    @Override
    public final void onPoint(Point point) {
        execute(() -> {
            bearingProvider.requestUpdate();
            return Unit.INSTANCE;
        });
    }

    @Override
    public final void onUpdate(Timestamped event) {
        boolean shouldProcess = event instanceof GpsReading;
        // Readings other than GpsReading are filtered out by executeIf.
        executeIf(shouldProcess, () -> {
            // first event since the last reset
            if (readyFlag.compareAndSet(false, true)) {
                // refresh only if an update was pending
                if (pendingFlag.compareAndSet(true, false)) {
                    bearingProvider.requestUpdate();
                }
            } else {
                bearingProvider.requestUpdate();
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Same flag logic as onUpdate, applied to Wi-Fi status changes. Both paths share one
     * readyFlag, so whichever arrives first after a stop is the one checked against pendingFlag.
     */
    @Override
    public final void onStatusChanged(WifiPositioningResult event, LocateMode status) {
        execute(() -> {
            // first event since the last reset
            if (readyFlag.compareAndSet(false, true)) {
                // refresh only if an update was pending
                if (pendingFlag.compareAndSet(true, false)) {
                    bearingProvider.requestUpdate();
                }
            } else {
                bearingProvider.requestUpdate();
            }
            return Unit.INSTANCE;
        });
    }
}
