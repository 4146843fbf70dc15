/*
 * Callbacks for position, floor, status, alert, map and mode updates. All have empty defaults
 * except onDataReceived, which every implementer must supply.
 */
package com.bramerel.positioning;

import java.util.Map;

public interface PositioningListener4 extends StateListener {
    default void onLocationUpdate(LocationFix locationFix, FloorChangeReason state) {}

    default void onAlert(AdState alert) {}

    default void onFloorChanged(FloorChangeState floorChangeState) {}

    default void onStatusChanged(ServiceState status) {}

    default void onPositionUpdated(LocationFix position, FloorChangeReason state) {}

    default void onMapUpdated(Map orientedParticles, ParticlesSummary summary) {}

    default void onModeChanged(PositioningMode2 orientedParticles){}

    default void onResult(BluePoint position, Floor state) {}

    /**
     * The only method without a default, so every implementation has to handle incoming BluePoint
     * data.
     */
    void onDataReceived(BluePoint stateInfo);
}
