/*
 * Bridges orchestrator callbacks to a FingerprintLocator. Errors become feedback events for the
 * locator's listeners, and a Wi-Fi reading produces an outdoor prediction from the last filter
 * state. A fallback result with Wi-Fi data updates the filter state and emits an absolute fix.
 * Quota or invalid-scan signals schedule a new scan with a message. The handler keeps no state of
 * its own; lastState and processNoise live on the engine and are read and replaced inside the
 * queued tasks.
 */
package com.bramerel.positioning;

import Jama.Matrix;

import java.util.Objects;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.ranges.RangesKt;

/**
 * Every fix and error is processed on the engine's executor through execute, not on the calling
 * thread.
 */
public final class LocationEventHandler implements OrchestratorListener {

    @Override
    public final void onError(final ErrorKind error) {
            this.engine.execute(()->LocationEventHandler.reportFailure(error, engine));
    }

    @Override
    public final void onWifiReading(WifiReading scan) {
		// Only the arrival of a reading matters here; emitOutdoorFix works from the engine's
		// stored state.
		engine.execute(() -> LocationEventHandler.emitOutdoorFix(engine, this));
    }

    @Override
    public final void onQuotaEmpty(long millis) {
        // The delay in milliseconds comes from the caller, and the message states why the fix is
        // scheduled.
        engine.scheduleScan(millis, engine.context.getString(R.string.periodic_global_location_fix_on_wifi_quota_recovered));
    }

    @Override
    public final void onInvalid() {
        // A delay of 0 asks for a scan right away.
        engine.scheduleScan(0L, engine.context.getString(R.string.global_location_fix_invalid_wifi));
    }

    @Override
    public final void onFallback(final PositioningResult location) {
        engine.execute(()-> LocationEventHandler.processFingerprint(location, engine, LocationEventHandler.this));
    }


    public static final Unit reportFailure(ErrorKind error, FingerprintLocator engine) {
        Objects.toString(error);
        FeedbackEvent event = FeedbackFactory.createErrorForKind(engine.context, error);
		PositioningController3.sendFeedback(event, engine.name, engine.eventListeners);
		return Unit.INSTANCE;
    }

	public static final Unit emitOutdoorFix(FingerprintLocator engine, LocationEventHandler locationEventHandler) {
        LocationState last = engine.lastState;
        // Does nothing while no filter state is stored.
        if (last == null) {
            return Unit.INSTANCE;
        } else {
            // Accuracy is three times the larger standard deviation of the two coordinates,
            // converted by GeoMath.haversine from the origin. For example, variances 4 and 1 give
            // max(2, 1) × 3 = 6. The floor is always an outdoor floor id.
            BluePoint outdoorFix = new BluePoint(new OutdoorFloorId(), last.mean.get(0, 0), last.mean.get(1, 0), (float)GeoMath.haversine(0.0, 0.0, 0.0, RangesKt.coerceAtLeast(Math.sqrt(last.covariance.get(0, 0)), Math.sqrt(last.covariance.get(1, 1))) * 3), System.currentTimeMillis());
            PositioningResult location = new PositioningResult(outdoorFix, null);
            engine.handleLocation(location, UpdateKind.PREDICTION);
            return Unit.INSTANCE;
        }
    }

    /**
     * Ignores results with no Wi-Fi part. Otherwise computeUpdate fuses the Wi-Fi fix into the
     * last state. The new state is stored before the location is handed on, and processNoise is
     * replaced only when the update supplies one.
     */
    public static final Unit processFingerprint(PositioningResult result, FingerprintLocator engine, LocationEventHandler locationEventHandler) {
        Objects.toString(result);
        WifiPositioningResult wifi = result.wifiResult;
        if (wifi == null) {
            return Unit.INSTANCE;
        } else {
            IndoorFloorId floorId = wifi.floorId;
            Pair update = engine.computeUpdate(wifi, floorId, engine.lastState);
            LocationState newState = (LocationState) update.component1();
            Matrix newProcessNoise = (Matrix) update.component2();
            // Accuracy comes straight from the Wi-Fi result, not from the filter covariance.
            BluePoint mxLocation = new BluePoint(floorId, newState.mean.get(0, 0), newState.mean.get(1, 0), wifi.accuracy, System.currentTimeMillis());
            PositioningResult location = new PositioningResult(mxLocation, null);
            engine.lastState = newState;
            if (newProcessNoise != null) {
                engine.processNoise = newProcessNoise;
            }

            engine.handleLocation(location, UpdateKind.ABSOLUTE_LOCATION);
            return Unit.INSTANCE;
        }
    }

	public final FingerprintLocator engine;

	public LocationEventHandler(FingerprintLocator engine) {
        this.engine = engine;
    }

}
