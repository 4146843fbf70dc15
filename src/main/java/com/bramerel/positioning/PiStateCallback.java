/*
 * Handles the response to a PI state request for one toggle key, and reposts both outcomes onto
 * the loader's executor. A body becomes a BuildingPiState that is stored in buildingPiCache under
 * the request key and then pushed to every BuildingStateSync through update. A missing body is
 * reported through reregistry as DATA_PARSE_ERROR, and transport or HTTP errors are reported
 * through dispatch.
 */
package com.bramerel.positioning;

import com.bramerel.positioning.core.remote.pojo.BuildingPiState;
import com.bramerel.positioning.core.remote.pojo.PiStateResponse;

import java.util.Iterator;
import java.util.Objects;

import kotlin.Unit;

import retrofit2.Response;

public final class PiStateCallback extends ApiCallback {
    public final BuildingStateLoader owner;
    public final NamedToggle request;

    public PiStateCallback(BuildingStateLoader loader, NamedToggle request, String tag) {
        super(tag);
        this.owner = loader;
        this.request = request;
    }

    @Override
    public final void onRequestSuccess(Response response) {
        owner.execute(() -> handlePiStateResponse(response, request, owner));
    }

    private static Unit handlePiStateResponse(Response response, NamedToggle floor, BuildingStateLoader instance) {
        BuildingStateLoader buildingStateLoader = instance;
        PiStateResponse piStateResponse = (PiStateResponse) response.body();
        // A successful response with a null body is treated as a parse failure, and nothing is
        // cached.
        if (piStateResponse == null) {
            Objects.toString(floor);
            String str = buildingStateLoader.name;
            ErrorKind errorKind = ErrorKind.DATA_PARSE_ERROR;
            Iterator it = buildingStateLoader.eventListeners.iterator();
            while (it.hasNext()) {
                ((BuildingStateSync) it.next()).reregistry(floor, errorKind);
            }
            return Unit.INSTANCE;
        }
        // The state is built from the body's state and use-state values.
        BuildingPiState buildingPiState = new BuildingPiState(piStateResponse.getState(), piStateResponse.getUseState());
        Objects.toString(floor);
        buildingPiState.toString();
        String str = buildingStateLoader.name;
        // The cache is written before listeners are notified, so a listener that reads the cache
        // during update already sees the new state.
        buildingStateLoader.stateRepository.buildingPiCache.put(floor, buildingPiState);
        Iterator it = buildingStateLoader.eventListeners.iterator();
        while (it.hasNext()) {
            ((BuildingStateSync) it.next()).update(floor, buildingPiState);
        }
        return Unit.INSTANCE;
    }

    @Override
    public final void onRequestError(ErrorKind kind, String errorMessage) {
        // Only the error kind reaches listeners; the message is dropped.
        owner.execute(() -> notifyError(owner, request, kind));
    }

    private static Unit notifyError(BuildingStateLoader instance, NamedToggle floor, ErrorKind kind) {
        Iterator it = instance.eventListeners.iterator();
        while (it.hasNext()) {
            ((BuildingStateSync) it.next()).dispatch(floor, kind);
        }
        return Unit.INSTANCE;
    }
}
