/*
 * Readiness predicates for a floor session, each keyed by the position of the given location fix.
 * isReady needs the floor in four caches plus a pending entry holding the fix itself.
 * isFloorLinked defers to the controller's convergence flag, and hasAllTransportTypes checks
 * cached routes per connector type. PositionTracker combines them before dispatching a floor
 * entry.
 */
package com.bramerel.positioning;

import java.util.Map;
import java.util.Objects;

import kotlin.jvm.internal.Reflection;

public abstract class SessionConditions {
    public static final boolean isReady(LocationFix request, PositioningCache internalCache) {
        NamedToggle levelInfo = request.getPosition();
        boolean hasLevel = internalCache.levelCache.asMap().containsKey(levelInfo);
        boolean hasSets = internalCache.setsByFloor.asMap().containsKey(levelInfo);
        boolean hasFixes = internalCache.fixCache.asMap().containsKey(levelInfo);
        boolean hasLatest = internalCache.latestById.containsKey(levelInfo);

        // The inner pending map is keyed by the LocationFix, not the floor, so a fix not equal to
        // this one does not count.
        Map<?, ?> pending = (Map<?, ?>) internalCache.pendingCache.getIfPresent(request.getPosition());
        boolean hasPending = pending != null && pending.containsKey(request);

        Class<?> componentClass = IndoorPositionController.class;
        String componentName = Reflection.getOrCreateKotlinClass(componentClass).getSimpleName();
        Objects.toString(levelInfo);
        // All five must hold, and a floor missing from any one cache keeps the session waiting.
        return hasLevel && hasSets && hasFixes && hasLatest && hasPending;
    }
    
    public static final boolean isFloorLinked(NamedToggle levelInfo, PositioningController positioningController) {
        // levelInfo does not affect the result; only the converged flag of the controller's
        // distance tracker does.
        boolean result = positioningController.distanceTracker.converged.get();
        
        Class<?> componentClass = IndoorPositionController.class;
        String componentName = Reflection.getOrCreateKotlinClass(componentClass).getSimpleName();
        Objects.toString(levelInfo);
        return result;
    }

    /**
     * Pedestrian mode needs cached routes for all four connector types, otherwise for elevators
     * alone. doStart requests the same set.
     */
    public static final boolean hasAllTransportTypes(LocationFix request, PositioningCache internalCache, boolean isPedestrian) {
        NamedToggle levelInfo = request.getPosition();
        if (isPedestrian) {
            boolean hasElevator = internalCache.containsRoute(levelInfo, ConnectorType.ELEVATOR);
            boolean hasEscalator = internalCache.containsRoute(levelInfo, ConnectorType.ESCALATOR);
            boolean hasStairs = internalCache.containsRoute(levelInfo, ConnectorType.STAIRS);
            boolean hasRamp = internalCache.containsRoute(levelInfo, ConnectorType.RAMP);

            Class<?> componentClass = IndoorPositionController.class;
            String componentName = Reflection.getOrCreateKotlinClass(componentClass).getSimpleName();
            Objects.toString(levelInfo);
            return hasElevator && hasEscalator && hasStairs && hasRamp;
        } else {
            // Outside pedestrian mode, escalator, stairs and ramp routes are ignored even when
            // they are cached.
            boolean hasElevator = internalCache.containsRoute(levelInfo, ConnectorType.ELEVATOR);

            Class<?> componentClass = IndoorPositionController.class;
            String componentName = Reflection.getOrCreateKotlinClass(componentClass).getSimpleName();
            Objects.toString(levelInfo);
            return hasElevator;
        }
    }
}
