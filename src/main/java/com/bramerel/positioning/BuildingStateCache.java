/*
 * Holds shared positioning state that other components read and write directly: the environment,
 * availability and positioning modes, travel mode, engine status, last position and a conflated
 * reading channel. Three small Guava caches are keyed by building or floor. The PI/SI getters
 * first run a blocking data-flag read and, when it is set, return a fresh UNAVAILABLE/INACTIVE
 * state instead of the cached one. getCurrentConfig runs ChannelReceiveLambda against this object
 * through CoroutineBridge.blocking.
 */
package com.bramerel.positioning;

import android.content.Context;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.bramerel.positioning.core.remote.pojo.BuildingPiState;
import com.bramerel.positioning.core.remote.pojo.BuildingSiState;
import com.bramerel.positioning.core.remote.pojo.PiReadyState;
import com.bramerel.positioning.core.remote.pojo.PiState;
import com.bramerel.positioning.core.remote.pojo.SiReadyState;
import com.bramerel.positioning.core.remote.pojo.SiState;

import java.util.Map;
import java.util.Objects;

import kotlin.Pair;

/**
 * 缓存楼宇的 PI/SI 状态及当前定位环境
 */
public final class BuildingStateCache {
    public final Context context;

    /**
     * Written from several threads, so the field is volatile; it holds the channel created in the
     * constructor.
     */
    public volatile kotlinx.coroutines.channels.Channel<BearingReading> stateChannel;

    public volatile FloorChangeState currentEnvironment;

    public volatile LocationFix sensorState;

    public volatile AccessibilityMode travelMode;

    public volatile PositioningMode2 piAvailability;

    public volatile PositioningMode2 siAvailability;

    public volatile PositioningMode2 positioningMode;

    public volatile PositioningMode2 currentMode;

    public volatile ServiceState engineStatus;

    public volatile LocationFix lastPosition;

    /**
     * Maps each building to a building-level flag and a map of per-floor flags; getCachedFlag
     * reads it.
     */
    public final Cache<IndoorBuildingId, Pair<Boolean, Map<IndoorFloorId, Boolean>>> featureCache;
    public final Cache buildingSiCache;
    public final Cache buildingPiCache;

    public BuildingStateCache(Context context) {
        this.context = context;
        // Capacity -1 is kotlinx's CONFLATED constant, so the channel keeps only the most recently
        // sent reading.
        stateChannel = kotlinx.coroutines.channels.ChannelKt.Channel(-1, kotlinx.coroutines.channels.BufferOverflow.SUSPEND, null);
        // Each cache holds at most 5 entries; Guava evicts older ones beyond that, so lookups may
        // return null for keys stored earlier.
        featureCache = CacheBuilder.newBuilder().maximumSize(5L).build();
        buildingSiCache = CacheBuilder.newBuilder().maximumSize(5L).build();
        buildingPiCache = CacheBuilder.newBuilder().maximumSize(5L).build();
        // Travel mode starts as PEDESTRIAN until someone assigns another mode.
        travelMode = AccessibilityMode.PEDESTRIAN;
    }

    public final Boolean getCachedFlag(IndoorFloorId id) {
        // The lookup uses the floor's building, so an uncached building yields null rather than
        // false.
        Pair entry = (Pair) featureCache.getIfPresent(id.building);
        if (entry == null) {
            return null;
        }
        // If the building flag is false, the floor's own entry is returned as is and may be null.
        // If the flag is true, a missing floor entry becomes false. Example: with entry (true,
        // {}), any floor gives false; with (false, {}), it gives null.
        if (!(Boolean) entry.getFirst()) {
            return (Boolean) ((Map) entry.getSecond()).get(id);
        }
        Boolean it = (Boolean) ((Map) entry.getSecond()).get(id);
        return it != null ? it.booleanValue() : false;
    }

    public final boolean isScanningAllowed() {
        // Scanning needs a pressure sensor and a false result from readFlag. The sensor check runs
        // first, so the blocking flag read is skipped on devices without one.
        return SensorUtils.hasPressureSensor(context) && !(Boolean) CoroutineBridge.blocking(c -> ReadFlagCoroutineKt.readFlag(this, c));
    }

    public final BuildingSiState getBuildingSiState(NamedToggle toggle) {
        // When the data flag reads true, the cache is bypassed and an UNAVAILABLE/INACTIVE state
        // is built fresh on each call.
        if ((Boolean) CoroutineBridge.blocking(c -> ReadDataFlagCoroutineKt.readDataFlag(this, c))) {
            Objects.toString(toggle);
            return new BuildingSiState(SiState.UNAVAILABLE, SiReadyState.INACTIVE);
        }
        // Returns null if nothing was cached for this toggle or the entry was evicted.
        return (BuildingSiState) buildingSiCache.getIfPresent(toggle);
    }

    public final BuildingPiState getBuildingPiState(NamedToggle floor) {
        if ((Boolean) CoroutineBridge.blocking(c -> ReadDataFlagCoroutineKt.readDataFlag(this, c))) {
            Objects.toString(floor);
            return new BuildingPiState(PiState.UNAVAILABLE, PiReadyState.INACTIVE);
        }
        // Same rule as the SI getter: null when absent, and the data flag overrides any cached
        // value.
        return (BuildingPiState) buildingPiCache.getIfPresent(floor);
    }

    public final BearingReading getCurrentConfig() {
        return (BearingReading) CoroutineBridge.blocking(c -> new ChannelReceiveLambda(this).invoke(c));
    }
}
