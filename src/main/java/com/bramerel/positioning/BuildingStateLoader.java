/*
 * Serves building SI and PI state to registered BuildingStateSync listeners. When
 * BuildingStateCache holds a value, the loader answers from it; otherwise it sends a request
 * through NetworkRequestManager with a callback that handles the reply. Both load methods go
 * through executeIf, so a lookup runs on the component's own execution path and only when the
 * building argument passes its check.
 */
package com.bramerel.positioning;

import com.bramerel.positioning.core.remote.pojo.BuildingPiState;
import com.bramerel.positioning.core.remote.pojo.BuildingSiState;

import java.util.Iterator;
import java.util.Objects;

import kotlin.Unit;

/* ================================================= */
public final class BuildingStateLoader extends LifecycleComponent {
    /**
     * BuildingSiStateCallback writes fetched SI states into this cache's buildingSiCache.
     */
    public final BuildingStateCache stateRepository;
    public final NetworkRequestManager loader;

    public final void
    loadSiState(final IndoorBuildingId bld) {
        NamedToggle bld2 = bld;
        // A null id fails the executeIf condition, so no lookup happens.
        executeIf(Objects.nonNull(bld), () -> fetchSiState(bld2, this));
    }

    // answers from the cache when possible, otherwise requests the state remotely
    private static Unit
    fetchSiState(final NamedToggle bld, final BuildingStateLoader eng) {
        // On a cache hit, every listener is notified right away inside this task and no request is
        // sent.
        BuildingSiState st = eng.stateRepository.getBuildingSiState(bld);
        if (st != null) {
            Objects.toString(bld);
            st.toString();
            Iterator it = eng.eventListeners.iterator();
            while (it.hasNext()) {
                ((BuildingStateSync) it.next()).update(bld, st);
            }
        } else {
            Objects.toString(bld);
            String name = eng.name;
            // The callback gets this loader, so its reply is handled through the same executor and
            // listeners. The component name serves as its tag.
            eng.loader.requestSiBuildingState(bld, new BuildingSiStateCallback(eng, bld, name));
        }
        return Unit.INSTANCE;
    }

    public final void loadPiState(final NamedToggle bld) {
        // The instanceof check also rejects null, so a null or non-indoor building is ignored.
        executeIf(bld instanceof IndoorBuildingId, () -> fetchPiState(bld, this));
    }

    private static Unit fetchPiState(final NamedToggle bld, final BuildingStateLoader eng) {
        BuildingPiState st = eng.stateRepository.getBuildingPiState(bld);
        if (st != null) {
            Objects.toString(bld);
            st.toString();
            Iterator it = eng.eventListeners.iterator();
            while (it.hasNext()) {
                ((BuildingStateSync) it.next()).update(bld, st);
            }
        } else {
            Objects.toString(bld);
            String name = eng.name;
            eng.loader.requestPressureInfoState(bld, new PiStateCallback(eng, bld, name));
        }
        return Unit.INSTANCE;
    }

    public BuildingStateLoader(final ServiceRegistry registry, final ThrottledEventCounter config, final BuildingStateCache cache, final NetworkRequestManager loader) {
        // The component name is the simple class name, and the request callbacks reuse it as their
        // tag.
        super(BuildingStateLoader.class.getSimpleName(), registry, config);
        stateRepository = cache;
        this.loader = loader;
    }
}
