/*
 * Turns the outcome of one building's pressure request into a cache update and notifications. A
 * body is wrapped with the building into a PressureInfo and checked with
 * RequestDispatcher.isConsistent. A consistent result is stored under the building id, then every
 * map listener of each subscriber receives onPressureInfoLoaded. An inconsistent body becomes
 * SERVER_ERROR, a missing body becomes DATA_PARSE_ERROR, and a failed request passes its own error
 * code on.
 */
package com.bramerel.positioning;

import com.bramerel.positioning.core.remote.pojo.PressureInfoResponseBody;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import retrofit2.Response;

/**
 * Handles one building's pressure response. Both outcomes run through owner.execute and fan out
 * to every subscriber, each of which must be a BarrierTileManager or the cast fails.
 */
public final class PressureCallback extends ApiCallback {
    
    public final RequestDispatcher owner;
    public final Building request;

    public PressureCallback(RequestDispatcher owner, Building request, String tag) {
        super(tag);
        this.owner = owner;
        this.request = request;
    }
    
    @Override
    public void onRequestSuccess(Response response) {
        Function0<Unit> onSuccess = () -> {
            // Retrofit's Response.body() is null for an unsuccessful response, and that case lands
            // in the parse-error branch below.
            PressureInfoResponseBody body = (PressureInfoResponseBody) response.body();
            if (body != null) {
                Objects.toString(request);
                String tag = owner.name;
                PressureInfo pressure = new PressureInfo(request, body.getPressureMap());
                boolean isValid = RequestDispatcher.isConsistent(pressure);
                if (isValid) {
                    // Stored before notifying, so a listener reading pendingRequests during
                    // onPressureInfoLoaded already sees this building's entry.
                    owner.pendingRequests.putFixEntry(request.id, pressure);
                    // Success reaches one level deeper than the error paths: the MapListeners held
                    // by each manager, such as a PositionTracker that registered in doStart, which
                    // then re-runs its gated check.
                    for (Object callback : owner.eventListeners) {
                        for (Object listener : ((BarrierTileManager) callback).eventListeners) {
                            ((MapListener) listener).onPressureInfoLoaded();
                        }
                    }
                } else {
                    ErrorKind serverError = ErrorKind.SERVER_ERROR;
                    for (Object callback : owner.eventListeners) {
                        ((BarrierTileManager) callback).notifyListeners(serverError);
                    }
                }
            } else {
                String errorTag = owner.name;
                ErrorKind parseError = ErrorKind.DATA_PARSE_ERROR;
                for (Object callback : owner.eventListeners) {
                    ((BarrierTileManager) callback).notifyListeners(parseError);
                }
            }
            return Unit.INSTANCE;
        };
        owner.execute(onSuccess);
    }
    
    @Override
    public void onRequestError(ErrorKind errorCode, String errorMessage) {
        Function0<Unit> onError = () -> {
            for (Object listener : owner.eventListeners) {
                ((BarrierTileManager) listener).notifyListeners(errorCode);
            }
            return Unit.INSTANCE;
        };
        owner.execute(onError);
    }
}
