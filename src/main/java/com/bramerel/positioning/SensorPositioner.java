/*
 * Holds the positioning mode, travel mode and start session, which may change only while the
 * component's state machine is STOPPED; each setter returns false in any other state. The two mode
 * setters write into the sampler of the shared PositioningContext. startSession also seeds the
 * shared estimator when the start floor is indoor. doStop clears the active session, so after a
 * stop a new startSession is needed.
 */
package com.bramerel.positioning;

import java.util.Map;
import java.util.Objects;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class SensorPositioner extends LifecycleComponent {

    public final PositioningContext sharedState;

    /**
     * Volatile so that other threads see a value written by startSession or cleared by doStop.
     */
    public volatile BluePoint activeSession;

    public SensorPositioner(
            ServiceRegistry registry,
            ThrottledEventCounter counter,
            PositioningContext sharedState
    ) {
        super(SensorPositioner.class.getSimpleName(), registry, counter);
        this.sharedState = sharedState;
    }

    @Override
    public final void doStop() {
        activeSession = null;
    }

    /**
     * Read-only map from seven sensor types to the values 0 or 1. StepCounter and Accelerometer
     * are the only entries with 0.
     */
    public static final Map<SensorType, Long> sensorIntervals = MapsKt.mapOf(
            new Pair[] {
                    TuplesKt.to(SensorType.Direction, 1L),
                    TuplesKt.to(SensorType.StepCounter, 0L),
                    TuplesKt.to(SensorType.Pressure, 1L),
                    TuplesKt.to(SensorType.GameRotationVector, 1L),
                    TuplesKt.to(SensorType.Accelerometer, 0L),
                    TuplesKt.to(SensorType.Gravity, 1L),
                    TuplesKt.to(SensorType.LinearAcceleration, 1L)
            }
    );

    public boolean setPendingFix(PositioningMode2 frequency) {
        // Rejected unless STOPPED, so this setter never changes the mode under a running
        // component.
        if (ServiceState.STOPPED != stateMachine.getState()) {
            Objects.toString(frequency);
            return false;
        }
        // Writes through to the shared sampler, so every holder of the same PositioningContext
        // sees the new mode.
        sharedState.sampler.positioningMode = frequency;
        Objects.toString(frequency);
        return true;
    }

    public boolean setPendingRequest(AccessibilityMode cameraEnabled) {
        // Same STOPPED-only rule as the mode setter. The value goes to the sampler's travel mode.
        if (ServiceState.STOPPED != stateMachine.getState()) {
            Objects.toString(cameraEnabled);
            return false;
        }
        sharedState.sampler.travelMode = cameraEnabled;
        Objects.toString(cameraEnabled);
        return true;
    }

    /**
     * Returns false unless the component is STOPPED and the bssid matches the floor: an indoor
     * floor needs a non-null bssid, and an outdoor floor needs null. For example, an indoor floor
     * with a null bssid returns false before any field changes.
     */
    public boolean startSession(BluePoint sessionId, Floor startHints, String initialBssid) {
        if (ServiceState.STOPPED != stateMachine.getState()) {
            return false;
        }
        Objects.toString(sessionId);
        Objects.toString(startHints);

        // A key must be given exactly when the floor is identified
        if (startHints.floorId.isIndoor() && initialBssid == null) {
            return false;
        }
        if (!startHints.floorId.isIndoor() && initialBssid != null) {
            return false;
        }

        // Assigned only after every check has passed, so a rejected call leaves the previous
        // session in place.
        this.activeSession = sessionId;

        // Only indoor starts reach this branch. The bssid is stored as a label under the floor
        // id's position, and then the floor is cached.
        if (initialBssid != null) {
            sharedState.estimator.putLabel(startHints.floorId.getPosition(), initialBssid);
            sharedState.estimator.cacheConnector(startHints);
        }
        return true;
    }
}
