/*
 * Supplies pressure information for buildings. handleRequest asks NetworkRequestManager for a
 * building's data unless pendingRequests already caches it. isConsistent checks that a received
 * PressureInfo covers every floor pair.
 */
package com.bramerel.positioning;

import java.util.List;
import java.util.Objects;

public final class RequestDispatcher extends LifecycleComponent {
    public final PositioningCache pendingRequests;
    public final NetworkRequestManager dispatcher;

    public RequestDispatcher(ServiceRegistry serviceRegistry,
                             ThrottledEventCounter throttledEventCounter,
                             PositioningCache pendingRequests,
                             NetworkRequestManager dispatcher) {
        super(RequestDispatcher.class.getSimpleName(), serviceRegistry, throttledEventCounter);

        this.pendingRequests = pendingRequests;
        this.dispatcher = dispatcher;
    }

    /**
     * Requires pressureMap to have one entry per floor and lookupPressure to return non-null for
     * every ordered pair of floors, a floor paired with itself included. With 3 floors that is 9
     * lookups, and the first null returns false. A building with no floors and an empty map
     * passes.
     */
    public static boolean isConsistent(PressureInfo info) {
        List<Floor> floors = info.building.floors;
        if (floors.size() != info.pressureMap.length) {
            Objects.toString(info.building.id);
            return false;
        }
        for (int i = 0, floorsSize = floors.size(); i < floorsSize; i++) {
            for (int j = 0, floorsSize1 = floors.size(); j < floorsSize1; j++) {
                if (info.lookupPressure(floors.get(i).floorId, floors.get(j).floorId) == null) {
                    IndoorBuildingId buildingId = info.building.id;
                    LocationFix originFloor = floors.get(i).floorId;
                    LocationFix destinationFloor = floors.get(j).floorId;
                    Objects.toString(buildingId);
                    Objects.toString(originFloor);
                    Objects.toString(destinationFloor);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks if we have a value for this building in the local cache; if not, it is requested.
     *
     * @param building required building
     */
    public final void handleRequest(Building building) {
        // Only the cache is checked, so a second call before the response arrives sends another
        // request.
        if (pendingRequests.fixCache.asMap().containsKey(building.id)) {
            building.toString();
            return;
        }
        dispatcher.requestPressureInfo(building.id, new PressureCallback(this, building, name));
    }
}
