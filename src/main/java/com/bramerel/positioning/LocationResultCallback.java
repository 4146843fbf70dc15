/*
 * Bridges fused-location batches into the sampler's event stream. A batch is handed to the
 * sampler's executeIf along with whether sampling has started at delivery time. Each non-null
 * Location in the batch becomes a GpsReading carrying phone wall-clock time, the fix time, a time
 * derived from elapsed realtime, and the location's provider, coordinates, altitude, speed,
 * bearing and accuracy.
 */
package com.bramerel.positioning;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.common.collect.ImmutableList;

import java.util.Iterator;
import java.util.Objects;

import kotlin.Unit;

public final class LocationResultCallback extends LocationCallback {
    public final FusedLocationSampler owner;

    public LocationResultCallback(FusedLocationSampler owner) {
        this.owner = owner;
    }

    @Override
    public final void onLocationResult(LocationResult result) {
        // The SAMPLING_STARTED check is evaluated when the batch arrives, before anything is
        // queued.
        owner.executeIf(owner.samplingState == SamplingState.SAMPLING_STARTED, () -> dispatchLocations(result, owner));
    }

    private static Unit dispatchLocations(LocationResult result, FusedLocationSampler instance) {
        FusedLocationSampler sampler = instance;
        Objects.toString(result);
        String str = sampler.name;
        // The location list is copied into an ImmutableList before iterating; null entries are
        // skipped.
        ImmutableList locations = ImmutableList.copyOf(result.getLocations());
        Iterator it = locations.iterator();
        while (it.hasNext()) {
            Location location = (Location) it.next();
            if (location != null) {
                // Wall-clock time is read once per location, and ElapsedTime.rewindMillis relates
                // it to the fix's elapsed-realtime nanoseconds and the current nano time.
                long phoneTimeMs = System.currentTimeMillis();
                sampler.dispatchEvent(new GpsReading(phoneTimeMs, location.getTime(), ElapsedTime.rewindMillis(phoneTimeMs, ElapsedTime.nowNanos(), location.getElapsedRealtimeNanos()), new LocationData(location.getProvider(), location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getSpeed(), location.getBearing(), location.getAccuracy(), location.getTime())));
            }
        }
        return Unit.INSTANCE;
    }
}
