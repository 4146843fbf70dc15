/*
 * Turns a locate server response into listener events. The success and error callbacks both post
 * their work with session.execute, and that work first clears requestPending. An error is reported
 * through onMotionChanged. On a 200, one of two response body types is read into a position, a
 * venue id and a floor. A full triple updates the estimator, records the floor in the sampler's
 * feature cache for its building and goes out through onStatusChanged; anything less sends the
 * fallback Wi-Fi reading through onPositionChanged.
 */
package com.bramerel.positioning;

import com.bramerel.positioning.core.remote.pojo.GivenFloorsFixResponseBody;
import com.bramerel.positioning.core.remote.pojo.GlobalLocateResponseBody;

import java.util.Iterator;
import java.util.Map;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;

import retrofit2.Response;

public final class LocateCallback extends ApiCallback {
    public final LocateRequestSender session;
    public final LocateMode requestInfo;
    public final WifiReading fallback;

    /**
     * Handles transport failures: the caller's ErrorKind is passed to every listener unchanged.
     */
    public static final Unit notifyError(LocateRequestSender session, ErrorKind errorCode, LocateMode requestInfo) {
        session.requestPending.set(false);
        Iterator iterator = session.eventListeners.iterator();

        while(iterator.hasNext()) {
            PositionListener2 listener = (PositionListener2)iterator.next();
            listener.onMotionChanged(errorCode, requestInfo);
        }

        return Unit.INSTANCE;
    }

    public static final Unit handleResponse(LocateRequestSender session, Response response, LocateMode requestInfo, WifiReading fallback) {
        WifiPositioningResult position;
        String venueId;
        Floor floor;
        Triple located;
        // Cleared first, on both the 200 and the non-200 path.
        session.requestPending.set(false);
        // Only exactly 200 counts; another 2xx such as 204 falls to the SERVER_ERROR branch like a
        // 500 does.
        if (response.code() == 200) {
            Object body = response.body();

            if (body instanceof GlobalLocateResponseBody) {
                GlobalLocateResponseBody localize = (GlobalLocateResponseBody)body;
                boolean complete = true;
                // Probabilities, floor (of a known kind) and building are all required. Without them no position is
                // built, and the fallback path runs.
                if (localize.getLatLonProbs() == null || localize.getFloorResponse() == null || localize.getBuildingId() == null || !isFloorKind(localize.getFloorResponse().getType())) {
                    complete = false;
                }

                // FloorKind.valueOf cannot throw here, because isFloorKind has already matched the
                // type against the enum names.
                located = complete ? new Triple(PositioningHelpers.estimatePosition(localize.getLatLonProbs(), localize.getBuildingId(), localize.getFloorResponse()), localize.getVenueId(), new Floor(new IndoorFloorId(localize.getFloorResponse().getId(), localize.getBuildingId()), localize.getFloorResponse().getOrdinal(), localize.getFloorResponse().getCode(), FloorKind.valueOf(localize.getFloorResponse().getType()))) : new Triple(null, null, null);
            } else if (body instanceof GivenFloorsFixResponseBody) {
                // Same checks and construction as the global body, applied to the given-floors
                // body.
                GivenFloorsFixResponseBody localize = (GivenFloorsFixResponseBody)body;
                boolean complete = true;
                if (localize.getLatLonProbs() == null || localize.getFloorResponse() == null || localize.getBuildingId() == null || !isFloorKind(localize.getFloorResponse().getType())) {
                    complete = false;
                }

                located = complete ? new Triple(PositioningHelpers.estimatePosition(localize.getLatLonProbs(), localize.getBuildingId(), localize.getFloorResponse()), localize.getVenueId(), new Floor(new IndoorFloorId(localize.getFloorResponse().getId(), localize.getBuildingId()), localize.getFloorResponse().getOrdinal(), localize.getFloorResponse().getCode(), FloorKind.valueOf(localize.getFloorResponse().getType()))) : new Triple(null, null, null);
            } else {
                // A null body or any other body type gives an empty triple and so leads to the
                // fallback event.
                located = new Triple(null, null, null);
            }

            position = (WifiPositioningResult)located.component1();
            venueId = (String)located.component2();
            floor = (Floor)located.component3();
            // The venue id is not among the completeness checks, so a complete body whose venue id
            // is null still takes the fallback branch.
            if (position != null && venueId != null && floor != null) {
                // Estimator state is updated before any listener is told of the position.
                session.settings.estimator.putLabel(floor.floorId.getPosition(), venueId);
                session.settings.estimator.cacheConnector(floor);
                // Mark this floor as known for its building
                IndoorFloorId floorId = (IndoorFloorId)floor.floorId;
                Pair cached = (Pair)session.settings.sampler.featureCache.getIfPresent(floorId.building);
                if (cached == null) {
                    // A building seen for the first time is stored as (false, {floorId: true}).
                    Map floors = MapsKt.mapOf(TuplesKt.to(floorId, Boolean.TRUE));
                    session.settings.sampler.featureCache.put(floorId.building, TuplesKt.to(Boolean.FALSE, floors));
                } else {
                    // The stored map may be one built by mapOf, so it is copied into a mutable map
                    // before the floor is added.
                    Map floors = MapsKt.toMutableMap((Map)cached.getSecond());
                    // The existing first flag is kept as it was, and only the floor map grows; for
                    // example, (true, {A: true}) becomes (true, {A: true, B: true}).
                    Boolean first = (Boolean)cached.getFirst();
                    floors.put(floorId, Boolean.TRUE);
                    session.settings.sampler.featureCache.put(floorId.building, TuplesKt.to(first, floors));
                }
                Iterator iterator = session.eventListeners.iterator();
                while(iterator.hasNext()) {
                    PositionListener2 listener = (PositionListener2)iterator.next();
                    listener.onStatusChanged(position, requestInfo);
                }
            } else {
                Iterator iterator = session.eventListeners.iterator();

                while(iterator.hasNext()) {
                    PositionListener2 listener = (PositionListener2)iterator.next();
                    listener.onPositionChanged(requestInfo, fallback);
                }
            }
        } else {
            // Every non-200 status is reported as SERVER_ERROR, whatever the status code was.
            ErrorKind errorCode = ErrorKind.SERVER_ERROR;
            Iterator iterator = session.eventListeners.iterator();

            while(iterator.hasNext()) {
                PositionListener2 listener = (PositionListener2)iterator.next();
                listener.onMotionChanged(errorCode, requestInfo);
            }
        }

        return Unit.INSTANCE;
    }

    /**
     * Requires an exact, case-sensitive match with a FloorKind name; null or any unlisted string
     * gives false.
     */
    private static boolean isFloorKind(String type) {
        if (type == null) {
            return false;
        }
        for (FloorKind kind : FloorKind.values()) {
            if (kind.name().equals(type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onRequestSuccess(Response response) {
        LocateRequestSender session = this.session;
        LocateMode requestInfo = this.requestInfo;
        WifiReading fallback = this.fallback;
        // The response is captured in the lambda and handled later through session.execute, not
        // inside this callback.
        session.execute(() -> handleResponse(session, response, requestInfo, fallback));
    }

    @Override
    public final void onRequestError(ErrorKind errorCode, String exception) {
        LocateRequestSender session = this.session;
        LocateMode requestInfo = this.requestInfo;
        // The exception text is not passed on; listeners receive only the error kind.
        session.execute(() -> notifyError(session, errorCode, requestInfo));
    }

    public LocateCallback(LocateRequestSender session, LocateMode requestInfo, WifiReading fallback, String exception) {
        // The exception string goes only to ApiCallback.
        super(exception);
        this.session = session;
        this.requestInfo = requestInfo;
        this.fallback = fallback;
    }
}
