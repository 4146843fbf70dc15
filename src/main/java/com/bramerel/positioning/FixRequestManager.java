/*
 * Queues three kinds of orchestrator on the component's executor: a GpsFixController through
 * requestFix, a BatchStateTask through requestGivenFloorFix, and a RoutePlanSession through
 * requestFixWithCallback. Each request method hands its static worker to execute. Each worker
 * looks up the registered orchestrators by class simple name, then either adds its new task or
 * drops it by passing a reason to flushScheduler. A starting or running RoutePlanSession blocks
 * all three kinds, and a starting or running BatchStateTask also blocks a GpsFixController. The
 * other two workers first stop any registered GpsFixController.
 */
package com.bramerel.positioning;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class FixRequestManager extends LifecycleComponent {
    /**
     * Built in the constructor from the same registry and counter. restartFix passes it as the
     * task of a new RoutePlanSession.
     */
    public final DisabledScanState fixHelper;

    /**
     * Passed to every RoutePlanSession and BatchStateTask built here, but not to GpsFixController.
     */
    public final LocateRequestSender fixSource;

    /**
     * Shared by all three kinds of orchestrator this class builds.
     */
    public final DelegatingPositioningSource positioningSource;

    /**
     * Used only by dispatchCallback.
     */
    public final IndoorParticlesManager callbackDispatcher;

    public FixRequestManager(
            ServiceRegistry registry,
            ThrottledEventCounter counter,
            LocateRequestSender positioningEngine,
            DelegatingPositioningSource orchestrator,
            IndoorParticlesManager callbackExecutor
    ) {
        super(FixRequestManager.class.getSimpleName(), registry, counter);
        this.fixSource = positioningEngine;
        this.positioningSource = orchestrator;
        this.callbackDispatcher = callbackExecutor;
        this.fixHelper = new DisabledScanState(registry, counter);
    }

    /**
     * Returns false while this component is not running. Otherwise it returns true only if a
     * RoutePlanSession is registered under its simple name and is starting or running.
     */
    public boolean isGlobalFixRunning() {
        if (isRunning()) {
            String orchestratorName = RoutePlanSession.class.getSimpleName();
            OrchestratorService orchestrator = orchestrators.get(orchestratorName);
            return orchestrator != null && orchestrator.isStartingOrRunning();
        }
        return false;
    }

    /**
     * Deferred through execute. The request is dropped if a global or given-floor fix is active.
     */
    public void requestFix(BaseFixTask request, List<ResultCallback> callback) {
        execute(() -> startLocationFix(this, request, callback));
    }

    /**
     * Deferred through execute. Any location fix is stopped even if the new task is then dropped.
     */
    public void requestGivenFloorFix(BaseFixTask request, Set<LocationFix> floorIds, List<OrchestratorListener> callback) {
        execute(() -> startFixTask(this, request, floorIds, callback, "Given Floor Location Fix"));
    }

    /**
     * The request may be null, as restartFix shows, and is passed unchanged into the new
     * RoutePlanSession.
     */
    public void requestFixWithCallback(WifiReading request, boolean useLevelHints, BaseFixTask extraDiagnostics, String traceLevel, List<OrchestratorListener> callback) {
        execute(() -> startFixWithOptions(this, request, useLevelHints, extraDiagnostics, traceLevel, callback));
    }

    /**
     * Returns the last reading of a registered BatchStateTask and then stops it. It returns null
     * if this component is not running or no such task is registered. A task that is registered
     * but already stopped is still read and stopped.
     */
    public WifiReading stopGivenFloorFix() {
        if (!isRunning()) {
            return null;
        }

        String orchestratorName = BatchStateTask.class.getSimpleName();
        OrchestratorService orchestrator = orchestrators.get(orchestratorName);

        WifiReading result = null;
        if (orchestrator != null) {
            // The cast depends on the lookup key being BatchStateTask's simple name. The reading
            // is taken before the task is stopped.
            result = ((BatchStateTask) orchestrator).lastReading;
            orchestrator.stopOrchestrator();
            flushScheduler("Global Fix starts, stop Given Floor Fix.");
            Objects.toString(result);
        }
        return result;
    }

    /**
     * Both functions reach the dispatcher through execute. dispatchCallback takes requesting
     * first, but forwards the pair to dispatchWithParticle as initializing, then requesting.
     */
    public void runAsync(Function0<Unit> initializing, Function1<? super org.maplibre.geojson.Point, Unit> requesting) {
        execute(() -> dispatchCallback(this, requesting, initializing));
    }

    public static Unit dispatchCallback(FixRequestManager fixManager, Function1 requesting, Function0 initializing) {
        fixManager.callbackDispatcher.dispatchWithParticle(initializing, requesting);
        return Unit.INSTANCE;
    }

    /**
     * Queues a new RoutePlanSession with a null reading, using fixHelper as its task.
     */
    public static void restartFix(
            FixRequestManager manager,
            boolean lastCheckedFloor,
            String lastUnknownState,
            List<OrchestratorListener> callback
    ) {
        manager.requestFixWithCallback(null, lastCheckedFloor, manager.fixHelper, lastUnknownState, callback);
    }

    /**
     * Worker for requestFixWithCallback. It always stops a registered GpsFixController and builds
     * the session. It registers the session only when no RoutePlanSession is already starting or
     * running.
     */
    public static Unit startFixWithOptions(
        FixRequestManager orchestrator,
        WifiReading task,
        boolean callback,
        BaseFixTask manager,
        String doneCallbacks,
        List<OrchestratorListener> taskScheduler
        ) {
        String serviceName = orchestrator.name;
        String serviceId = GpsFixController.class.getSimpleName();
        OrchestratorService service = orchestrator.orchestrators.get(serviceId);

        // The stop comes before the global check, so a location fix ends even when the new session
        // is then ignored.
        if (service != null) {
            service.stopOrchestrator();
        }

        // The session is constructed before the check below, so it is built even when it ends up
        // dropped.
        RoutePlanSession sessionId = new RoutePlanSession(
            orchestrator.manager,
            orchestrator.taskScheduler,
            orchestrator.fixSource,
            orchestrator.positioningSource,
            callback,
            manager,
            taskScheduler,
            task,
            doneCallbacks
            );

        if (orchestrator.isGlobalFixRunning()) {
            orchestrator.flushScheduler("Global Fix is running, ignore.");
        } else {
            orchestrator.addOrchestrator(sessionId);
        }

        return Unit.INSTANCE;
    }

    /**
     * Worker for requestGivenFloorFix. It stops any registered GpsFixController, builds a
     * BatchStateTask with the given floors, callbacks and description, and registers it only if no
     * RoutePlanSession is starting or running. It does not look for an existing BatchStateTask.
     */
    public static Unit startFixTask(
        FixRequestManager fixManager,
        BaseFixTask fixTask,
        Set<LocationFix> floorIds,
        List<OrchestratorListener> callbacks,
        String description
        ) {
        String serviceName = fixManager.name;
        String orchestratorName = GpsFixController.class.getSimpleName();

        OrchestratorService existingOrchestrator = fixManager.orchestrators.get(orchestratorName);
        if (existingOrchestrator != null) {
            existingOrchestrator.stopOrchestrator();
        }

        BatchStateTask batchTask = new BatchStateTask(
                fixManager.manager, fixManager.taskScheduler,
                fixTask,
                fixManager.fixSource,
                fixManager.positioningSource,
                floorIds, callbacks, description);

        if (fixManager.isGlobalFixRunning()) {
            fixManager.flushScheduler("Global Fix is running, ignore.");
        } else {
            fixManager.addOrchestrator(batchTask);
        }

        return Unit.INSTANCE;
    }

    /**
     * Worker for requestFix, which stops nothing. A starting or running RoutePlanSession is
     * checked first, then a BatchStateTask. Only when neither is active is a new GpsFixController
     * registered.
     */
    public static Unit startLocationFix(
        FixRequestManager fixManager,
        BaseFixTask fixTask,
        List<ResultCallback> callbacks
        ) {
        if (fixManager.isGlobalFixRunning()) {
            fixManager.flushScheduler("Global Fix is running, ignore.");
        } else {
            String serviceName = BatchStateTask.class.getSimpleName();
            OrchestratorService existingOrchestrator = fixManager.orchestrators.get(serviceName);

            boolean isRunning1 = true;
            // The flag ends true only when a BatchStateTask is registered and is starting or
            // running, so one that is registered but stopped does not block.
            if (existingOrchestrator == null || !existingOrchestrator.isStartingOrRunning()) {
                isRunning1 = false;
            }
            if (isRunning1) {
                fixManager.flushScheduler("Given Floor Fix is running, ignore.");
            } else {
                fixManager.addOrchestrator((OrchestratorService) new GpsFixController(
                        fixManager.manager,
                        fixManager.taskScheduler,
                        fixManager.positioningSource,
                        fixTask,
                        callbacks));
            }
        }

        return Unit.INSTANCE;
    }
}
