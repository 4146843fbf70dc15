/*
 * Waits until the cached data for one floor, taken from the location fix, is complete, then tells
 * its session listeners the floor was entered and calls stopOrchestrator. doStart registers with
 * the tile manager and positioning controller and checks readiness through SessionConditions. It
 * then either dispatches at once or announces the session start and requests the missing floor
 * data. Later data and controller callbacks are posted through execute and re-run runGated, which
 * dispatches only when every cache holds the floor. hasDeliverableData is not a pure check: it may
 * start the controller or post a pause-and-dispatch task, so every caller triggers those effects.
 */
package com.bramerel.positioning;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PositionTracker extends OrchestratorService implements LocationListener, MapListener {
    public final BarrierTileManager stateStore;
    public final LocationFix request;
    public final PositioningCache cacheStore;
    public final CopyOnWriteArrayList<SessionListener> listeners;
    public final PositioningController sensorHub;
    public final NamedToggle floorKey;
    /**
     * PEDESTRIAN travel mode widens both the connector types requested in doStart and the ones
     * hasAllTransportTypes requires.
     */
    public final boolean pedestrianMode;

    public PositionTracker(ServiceRegistry coroutineScopes, TaskScheduler scheduler,
                           LocationFix request, BarrierTileManager stateStore,
                           PositioningController sensorHub, FusionInputs sharedResources,
                           List<? extends SessionListener> listeners) {
        super(PositionTracker.class.getSimpleName(), coroutineScopes, scheduler);
        this.request = request;
        this.stateStore = stateStore;
        this.sensorHub = sensorHub;
        // The floor key is read once here, and every cache lookup and listener callback below uses
        // this same value.
        this.floorKey = request.getPosition();
        this.cacheStore = sharedResources.estimator;
        this.pedestrianMode = sharedResources.sampler.travelMode == AccessibilityMode.PEDESTRIAN;
        
        // Copied into a copy-on-write list, so each loop over listeners walks a snapshot and
        // clearing the list in doStop cannot disturb a dispatch already in progress.
        this.listeners = new CopyOnWriteArrayList<>(listeners);
    }

    /**
     * Only a running controller gets a two-hop task: first onto the controller, then back through
     * this service's execute, where listeners receive onSessionPause and runGated(false) may
     * dispatch. The returned flag is read straight away, not after that work runs.
     */
    public final boolean tryPendingUpdate() {
        Objects.toString(floorKey);
        if (sensorHub.isRunning()) {
            sensorHub.execute(() -> {
                this.execute(() -> {
                    for (SessionListener listener : listeners) {
                        listener.onSessionPause();
                    }
                    runGated(false, () -> {
                        dispatchFloorChange();
                        return Unit.INSTANCE;
                    });
                    return Unit.INSTANCE;
                });
                return Unit.INSTANCE;
            });
        }
        return sensorHub.isStopped();
    }

    public final boolean reuseCache() {
        Objects.toString(floorKey);
        if (sensorHub.isStopped()) {
            // Starts a stopped controller with a no-op completion, and the result below reads the
            // converged flag at this moment.
            sensorHub.requestStart(() -> Unit.INSTANCE);
        }
        return SessionConditions.isFloorLinked(floorKey, sensorHub);
    }

    public final void dispatchFloorChange() {
        for (SessionListener listener : listeners) {
            listener.onFloorEnter(floorKey);
        }
        // Listeners get onFloorEnter before stopOrchestrator is called.
        stopOrchestrator();
    }

    public final boolean hasDeliverableData() {
        boolean ready = SessionConditions.hasAllTransportTypes(request, cacheStore, pedestrianMode);
        if (ready) {
            // Missing or empty route sets take the pending-update path. Otherwise the cached
            // routes are reused, and the result comes from the controller's converged flag.
            Collection<?> routeSets = cacheStore.getRoutesOf(floorKey);
            if (routeSets == null || routeSets.isEmpty()) {
                return tryPendingUpdate();
            } else {
                return reuseCache();
            }
        } else {
            Objects.toString(floorKey);
            return false;
        }
    }

    @Override
    public void doStart() {
        // Registering first means the data requested on the failure path below can come back
        // through the callbacks that re-run runGated.
        stateStore.addEventListener(this);
        sensorHub.addEventListener(this);

        Function0<Unit> onSuccess = () -> {
            dispatchFloorChange();
            return Unit.INSTANCE;
        };

        Function0<Unit> onFailure = () -> {
            for (SessionListener listener : listeners) {
                listener.onSessionStart();
            }
            if (pedestrianMode) {
                // Pedestrian mode requests every ConnectorType value; otherwise only ELEVATOR is
                // requested.
                for (ConnectorType connector : ConnectorType.values()) {
                    stateStore.buildingInfoCache.requestForProvider(floorKey, connector);
                }
            } else {
                stateStore.buildingInfoCache.requestForProvider(floorKey, ConnectorType.ELEVATOR);
            }

            stateStore.loadFloorData(request);
            // A building found in the level cache but lacking fixes is handed to the tile monitor,
            // the same handling onResult gives such a building.
            if (!cacheStore.fixCache.asMap().containsKey(floorKey)) {
                Building cachedBuilding = cacheStore.levelCache.getIfPresent(floorKey);
                if (cachedBuilding != null) {
                    stateStore.tileMonitor.handleRequest(cachedBuilding);
                }
            }
            return Unit.INSTANCE;
        };


        // Both the not-ready case and the ready-but-no-data case fall to onFailure, so a start
        // produces either a floor dispatch or a session start plus data requests.
        boolean ready = SessionConditions.isReady(request, cacheStore);
        if (ready) {
            boolean hasData = hasDeliverableData();
            if (hasData) {
                onSuccess.invoke();
            } else {
                onFailure.invoke();
            }
        } else {
            onFailure.invoke();
        }
    }

    @Override
    public void doStop() {
        stateStore.removeEventListener(this);
        sensorHub.removeEventListener(this);
        // Once the list is cleared, a task already posted through execute finds no listeners to
        // notify.
        listeners.clear();
    }

    @Override
    public void onRouteUpdated(FloorOutline floorOutline) {
        Function0<Unit> onSuccess = () -> {
            dispatchFloorChange();
            return Unit.INSTANCE;
        };

        // Each event handler hands its work to execute and goes through runGated rather than
        // dispatching directly.
        execute(() -> {
            runGated(true, onSuccess);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onOutlineLoaded() {
        execute(() -> {
            runGated(true, () -> {
                dispatchFloorChange();
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onPressureInfoLoaded() {
        execute(() -> {
            runGated(true, () -> {
                dispatchFloorChange();
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * With checkData false, hasDeliverableData and its side effects are skipped, and dispatch
     * rests on isReady alone. The failure branch does nothing, so a floor that isn't ready just
     * waits for the next callback.
     */
    private void runGated(boolean checkData, Function0<Unit> onSuccess) {
        Function0<Unit> onFailure = () -> Unit.INSTANCE;
        boolean ready = SessionConditions.isReady(request, cacheStore);
        if (ready) {
            if (checkData) {
                boolean hasData = hasDeliverableData();
                if (hasData) {
                    onSuccess.invoke();
                } else {
                    onFailure.invoke();
                }
            } else {
                onSuccess.invoke();
            }
        } else {
            onFailure.invoke();
        }
    }

    @Override
    public void onResult(Building request) {
        execute(() -> {
            PositioningCache cache = cacheStore;
            IndoorBuildingId id = request.id;
            // A building whose id already has fixes gets the full gated check; any other building
            // goes to the tile monitor.
            if (cache.fixCache.asMap().containsKey(id)) {
                runGated(true, () -> {
                    dispatchFloorChange();
                    return Unit.INSTANCE;
                });
            } else {
                stateStore.tileMonitor.handleRequest(request);
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onStop2() {
        execute(() -> {
            // Here dispatch depends on cache readiness alone, without the route and convergence
            // checks.
            runGated(false, () -> {
                dispatchFloorChange();
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onDataLoaded(NamedToggle floor, Set set) {
        Function0<Unit> onSuccess = () -> {
            dispatchFloorChange();
            return Unit.INSTANCE;
        };

        execute(() -> {
            runGated(true, onSuccess);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onStart2() {
        execute(() -> {
            // hasDeliverableData runs first, then runGated(false) checks isReady again, so both
            // must hold before dispatch.
            if (hasDeliverableData()) {
                runGated(false, () -> {
                    dispatchFloorChange();
                    return Unit.INSTANCE;
                });
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onError(ErrorKind errorType) {

        // Errors bypass the gate: every listener receives the error, then the service stops.
        Function0<Unit> onError = () -> {
            for (SessionListener listener : listeners) {
                listener.onError(errorType);
            }

            stopOrchestrator();
            return Unit.INSTANCE;
        };

        execute(onError);
    }
}
