/*
 * Runs a one-shot session that tells its observers which floor was entered once a fix for its
 * LocationFix is cached in the PositioningCache, then stops. doStart registers the controller with
 * the BarrierTileManager and checks the cache. If the fix is cached, it dispatches at once; if
 * not, observers get onSessionEnd and the manager is asked to load floor data. Each later map
 * callback, for building, route, data and outline, re-checks the cache and dispatches once the fix
 * is there. An error goes to every observer and stops the session.
 */
package com.bramerel.positioning;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SessionController extends OrchestratorService implements MapListener, GeoStateListener {
    /**
     * Fix whose cache state gates dispatch; its position becomes floorId.
     */
    public final LocationFix building;
    public final BarrierTileManager repository;
    public final PositioningCache loadState;
    public final CopyOnWriteArrayList<SessionObserver2> observers;
    public final NamedToggle floorId;

    public static final Unit onStartReady(SessionController controller) {
        controller.dispatchFloor();
        return Unit.INSTANCE;
    }

    // Runs the action only when a fix is cached for the current location; otherwise does nothing.
    public static void runWhenReady(SessionController controller, Function0<Unit> ready) {
        // The no-op branch leaves the session running until a later callback finds the fix cached.
        Function0<Unit> fallback = SessionController::doNothing;
        if (FixCacheUtils.isFixCached(controller.building, controller.loadState)) {
            ready.invoke();
            return;
        }
        fallback.invoke();
    }

    @Override
    public final void onResult(Building loadedBuilding) {
        // Every listener callback goes through execute, so observer calls never run on the
        // caller's thread.
        execute(() -> handleBuildingLoaded(this));
    }

    @Override
    public final void onRouteUpdated(FloorOutline update) {
        // Route updates take the same re-check path as a loaded building.
        execute(() -> handleMapUpdate(this));
    }

    @Override
    public final void onDataLoaded(NamedToggle toggle, Set set) {
        execute(() -> handleFeaturesLoaded(this));
    }

    @Override
    public final void onError(ErrorKind error) {
        execute(() -> dispatchError(this, error));
    }

    public static final Unit dispatchError(SessionController controller, ErrorKind error) {
        for (SessionObserver2 observer : controller.observers) {
            observer.onError(error);
        }
        // Observers hear the error before the orchestrator is stopped.
        controller.stopOrchestrator();
        return Unit.INSTANCE;
    }

    public SessionController(ServiceRegistry coroutineScopes, TaskScheduler taskScheduler, LocationFix locationFix, BarrierTileManager barrierTileManager, PositioningCache positioningCache, List<? extends SessionObserver2> list) {
        super(SessionController.class.getSimpleName(), coroutineScopes, taskScheduler);
        this.building = locationFix;
        this.repository = barrierTileManager;
        this.loadState = positioningCache;
        // The list is copied, so changing the caller's list has no effect here. Iterating while
        // doStop clears it is allowed.
        this.observers = new CopyOnWriteArrayList<>(list);
        // Read once here, so every onFloorEnter call carries the position the fix had at
        // construction.
        this.floorId = locationFix.getPosition();
    }

    public static final Unit doNothing() {
        return Unit.INSTANCE;
    }

    /**
     * Observers are told the session ended before the building's level data, gates and outline and
     * the floor's outline are requested; each one that is not cached yet is loaded, and its map
     * event checks the cache again.
     */
    public static final Unit onStartUnavailable(SessionController controller) {
        for (SessionObserver2 observer : controller.observers) {
            observer.onSessionEnd();
        }
        controller.repository.loadFloorData(controller.building);
        return Unit.INSTANCE;
    }

    public static final Unit handleBuildingLoaded(SessionController controller) {
        runWhenReady(controller, () -> onBuildingLoadedReady(controller));
        return Unit.INSTANCE;
    }

    public static final Unit onBuildingLoadedReady(SessionController controller) {
        controller.dispatchFloor();
        return Unit.INSTANCE;
    }

    public static final Unit handleMapUpdate(SessionController controller) {
        runWhenReady(controller, () -> onMapUpdateReady(controller));
        return Unit.INSTANCE;
    }

    public static final Unit onMapUpdateReady(SessionController controller) {
        controller.dispatchFloor();
        return Unit.INSTANCE;
    }

    public static final Unit handleFeaturesLoaded(SessionController controller) {
        runWhenReady(controller, () -> onFeaturesLoadedReady(controller));
        return Unit.INSTANCE;
    }

    public static final Unit onFeaturesLoadedReady(SessionController controller) {
        controller.dispatchFloor();
        return Unit.INSTANCE;
    }

    public static final Unit handleStateChanged(SessionController controller) {
        runWhenReady(controller, () -> onStateChangedReady(controller));
        return Unit.INSTANCE;
    }

    public static final Unit onStateChangedReady(SessionController controller) {
        controller.dispatchFloor();
        return Unit.INSTANCE;
    }

    @Override
    public final void doStop() {
        // Undoes the registration made in doStart.
        this.repository.removeEventListener(this);
        this.observers.clear();
    }

    /**
     * Each observer gets the same floorId and then the session stops; the start path and every
     * ready path end here.
     */
    public final void dispatchFloor() {
        for (SessionObserver2 observer : this.observers) {
            observer.onFloorEnter(this.floorId);
        }
        stopOrchestrator();
    }

    @Override
    public final void onOutlineLoaded() {
        // Outline loads take the same cached-fix re-check as the other map callbacks.
        execute(() -> handleStateChanged(this));
    }

    @Override
    public final void doStart() {
        // Registering before the cache check lets a load that finishes after the check still
        // trigger a re-check through these callbacks.
        this.repository.addEventListener(this);
        Function0<Unit> ready = () -> onStartReady(this);
        Function0<Unit> unavailable = () -> onStartUnavailable(this);
        // Same check as runWhenReady, but a miss starts a load instead of doing nothing.
        if (FixCacheUtils.isFixCached(this.building, this.loadState)) {
            ready.invoke();
            return;
        }
        unavailable.invoke();
    }
}
