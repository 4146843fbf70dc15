/*
 * Reports whether a location fix is present in all four tiers of a positioning cache, where three
 * tiers are keyed by the fix's position alone.
 */
package com.bramerel.positioning;

import java.util.Map;
import java.util.Objects;

import kotlin.jvm.internal.Reflection;

public abstract class FixCacheUtils {

    public static final boolean isFixCached(LocationFix sensorId, PositioningCache sensorTypes) {
        NamedToggle positioningMode = sensorId.getPosition();

        boolean levelCached = sensorTypes.levelCache.asMap().containsKey(positioningMode);
        boolean statusCached = sensorTypes.setsByFloor.asMap().containsKey(positioningMode);
        boolean typesCached = sensorTypes.latestById.containsKey(positioningMode);

        // The pending tier maps a position to a per-fix map. An absent entry counts as not cached,
        // and when the entry exists the fix itself must be a key in it.
        Map perSensor = (Map) sensorTypes.pendingCache.getIfPresent(sensorId.getPosition());
        boolean sensorCached = perSensor != null && perSensor.containsKey(sensorId);

        Reflection.getOrCreateKotlinClass(HorizontalPositioner.class).getSimpleName();
        Objects.toString(positioningMode);

        // All four checks must hold, so a single missing tier returns false.
        return levelCached && statusCached && typesCached && sensorCached;
    }
}
