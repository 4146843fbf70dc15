/*
 * Session listener tied to one controller and one positioning result captured at construction.
 * When a floor is entered, it posts work to the controller's executor that applies the captured
 * result as the location and then sets the floor state to INDOOR_HORIZONTAL.
 */
package com.bramerel.positioning;

import java.util.Objects;

import kotlin.Unit;

public final class IndoorHorizontalListener implements SessionListener {
    public final IndoorPositionController manager;
    public final PositioningResult deviceData;

    public IndoorHorizontalListener(IndoorPositionController manager, PositioningResult deviceData) {
        this.manager = manager;
        this.deviceData = deviceData;
    }

    @Override
    public void onFloorEnter(NamedToggle floorId) {
        manager.execute(() -> applyHorizontalChange(floorId, manager, deviceData));
    }

    /**
     * The floorId argument does not affect the outcome; only the deviceData captured at
     * construction is applied.
     */
    private static Unit applyHorizontalChange(NamedToggle floorId, IndoorPositionController instance, PositioningResult deviceData) {
        NamedToggle namedToggle = floorId;
        Objects.toString(namedToggle);
        String str = instance.getName();
        instance.updateLocation(deviceData);
        instance.changeFloorState(FloorChangeState.INDOOR_HORIZONTAL);
        return Unit.INSTANCE;
    }
}
