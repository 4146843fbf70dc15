/*
 * Turns a building response into a Building and hands it to the map listeners. The same handling
 * also reports failures to those listeners. Success and error callbacks are both passed to the
 * requester's execute rather than run inline. A body with an id has its floors sorted and
 * converted, then the result is cached with its venue id and delivered to every MapListener of
 * every registered manager. A missing body or id, or an unknown floor type, sends DATA_PARSE_ERROR
 * to each manager instead.
 */
package com.bramerel.positioning;

import com.bramerel.positioning.core.remote.pojo.BuildingResponse;
import com.bramerel.positioning.core.remote.pojo.FloorResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import okhttp3.internal.Util;

public final class BuildingResponseHandler extends ApiCallback {
    /**
     * Requester whose execute runs the handling and whose event listeners, cache and name are used
     * here.
     */
    public final TileRequester building;

    /**
     * Passes the error to notifyListeners of each registered manager, treating each listener as a
     * BarrierTileManager; returns Unit so it can be a lambda body.
     */
    public static final Unit notifyError(TileRequester tileRequester, ErrorKind error) {
        Iterator iterator = tileRequester.eventListeners.iterator();
        while (iterator.hasNext()) {
            ((BarrierTileManager) (PositionProvider) iterator.next()).notifyListeners(error);
        }
        return Unit.INSTANCE;
    }

    @Override
    public final void onRequestSuccess(retrofit2.Response response) {
        TileRequester tileRequester = this.building;
        // Parsing and listener fan-out are handed to the requester's execute rather than done
        // inside this callback.
        tileRequester.execute(() -> handleBuildingResponse(response, tileRequester));
    }

    public static final Unit handleBuildingResponse(retrofit2.Response response, TileRequester tileRequester) {
        BuildingResponse buildingResponse = (BuildingResponse) response.body();
        // A null body and a body with a null id both go to the else branch and count as a parse
        // error.
        if ((buildingResponse != null ? buildingResponse.getId() : null) != null) {
            // Floors are sorted with FloorOrdinalComparator first, so the Building's floor list
            // keeps that order.
            Iterable sortedFloors = CollectionsKt.sortedWith(buildingResponse.getFloors(), new FloorOrdinalComparator());
            String id = buildingResponse.getId();
            // Initial capacity is the floor count when the sorted result is a collection,
            // otherwise 10.
            ArrayList<Floor> floors = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sortedFloors, 10));
            for (FloorResponse floorResponse : (Iterable<FloorResponse>) sortedFloors) {
                FloorKind kind;
                try {
                    // valueOf needs the type to match a FloorKind constant name exactly; on a
                    // mismatch the whole response is dropped, nothing is cached and listeners get
                    // DATA_PARSE_ERROR.
                    kind = FloorKind.valueOf(floorResponse.getType());
                } catch (IllegalArgumentException e) {
                    return notifyError(tileRequester, ErrorKind.DATA_PARSE_ERROR);
                }
                // Each floor id pairs the floor's own id with the building id, so equal floor ids
                // in different buildings stay distinct.
                floors.add(new Floor(new IndoorFloorId(floorResponse.getId(), id), floorResponse.getOrdinal(), floorResponse.getCode(),
                        kind));
            }
            List immutableFloors = Util.toImmutableList(floors);
            Pair pair = TuplesKt.to(new Building(new IndoorBuildingId(buildingResponse.getId()), immutableFloors), buildingResponse.getVenueId());
            Building building = (Building) pair.component1();
            String venueId = (String) pair.component2();
            // The cache is written before any MapListener receives the building.
            tileRequester.cache.putLevel(building, venueId);
            Iterator iterator = tileRequester.eventListeners.iterator();
            while (iterator.hasNext()) {
                // Two-level fan-out: every MapListener of every manager registered on the
                // requester gets the same Building.
                Iterator listeners = ((BarrierTileManager) (PositionProvider) iterator.next()).eventListeners.iterator();
                while (listeners.hasNext()) {
                    ((MapListener) listeners.next()).onResult(building);
                }
            }
        } else {
            String name = tileRequester.name;
            // Same error path as notifyError, inlined.
            ErrorKind error = ErrorKind.DATA_PARSE_ERROR;
            Iterator iterator = tileRequester.eventListeners.iterator();
            while (iterator.hasNext()) {
                ((BarrierTileManager) (PositionProvider) iterator.next()).notifyListeners(error);
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public final void onRequestError(ErrorKind errorKind, String str) {
        TileRequester tileRequester = this.building;
        // Errors also go through execute, so they reach listeners by the same route as results.
        tileRequester.execute(() -> notifyError(tileRequester, errorKind));
    }

    public BuildingResponseHandler(TileRequester tileRequester, String str) {
        super(str);
        this.building = tileRequester;
    }
}
