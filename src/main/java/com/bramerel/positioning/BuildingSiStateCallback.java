/*
 * Handles the reply to a building SI-state request made by BuildingStateLoader. The success and
 * error callbacks both move onto the loader's execute before touching shared state. A non-null
 * body becomes a BuildingSiState, which is stored in the loader's buildingSiCache under the
 * building key and then passed to every BuildingStateSync listener through update. A null body, or
 * a failed request, goes to reregistry instead.
 */
package com.bramerel.positioning;

import com.bramerel.positioning.core.remote.pojo.BuildingSiState;
import com.bramerel.positioning.core.remote.pojo.SiStateResponse;

import java.util.Iterator;
import java.util.Objects;

import kotlin.Unit;

import retrofit2.Response;

/* ================================================= */
public final class BuildingSiStateCallback extends ApiCallback {
    public final BuildingStateLoader engine;
    public final NamedToggle building;

    @Override
    public final void onRequestSuccess(final Response resp) {
        // Response handling runs through the loader's execute rather than directly inside this
        // callback.
        engine.execute(() -> handleResponse(resp, building, engine));
    }

    private static Unit handleResponse(
            final Response resp,
            final NamedToggle bld,
            final BuildingStateLoader eng)
    {
        SiStateResponse r = (SiStateResponse) resp.body();
        // A successful response can still carry no body. That case is reported as
        // DATA_PARSE_ERROR, not as an empty state.
        if (r == null) {
            Objects.toString(bld);
            String name = eng.name;
            dispatchError(eng, bld, ErrorKind.DATA_PARSE_ERROR);
            return Unit.INSTANCE;
        }
        BuildingSiState ss = new BuildingSiState(r.getState(), r.getUseState());
        Objects.toString(bld);
        ss.toString();
        String name = eng.name;
        // The cache is filled before any listener hears of the state, so the store already holds
        // it while listeners run.
        eng.stateRepository.buildingSiCache.put(bld, ss);

        // Every registered listener is cast to BuildingStateSync, so each one must be of that
        // type.
        Iterator it = eng.eventListeners.iterator();
        while (it.hasNext()) {
            ((BuildingStateSync) it.next()).update(bld, ss);
        }

        return Unit.INSTANCE;
    }

    @Override
    public final void onRequestError(final ErrorKind err, final String msg) {
        engine.execute(() -> dispatchError(engine, building, err));
    }

    /**
     * Failed requests and empty bodies both end here. Every listener receives the error through
     * reregistry, and only the one syncing this building acts on it.
     */
    private static Unit dispatchError(final BuildingStateLoader eng, final NamedToggle bld, final ErrorKind err) {
        Iterator i = eng.eventListeners.iterator();
        while (i.hasNext()) {
            ((BuildingStateSync) i.next()).reregistry(bld, err);
        }
        return Unit.INSTANCE;
    }

    public BuildingSiStateCallback(
            final BuildingStateLoader eng,
            final NamedToggle bld,
            final String tag)
    {
        super(tag);
        engine = eng;
        building = bld;
    }
}
