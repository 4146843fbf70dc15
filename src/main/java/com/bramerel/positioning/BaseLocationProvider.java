/*
 * Turns step displacements and particle-filter segment updates into positions, keeping a single
 * lastPosition that each path replaces rather than edits. A step either goes to outputChannel or,
 * in recovery mode or when outputChannel has no active results or is cancelled, moves lastPosition
 * locally through applyRotation. A segment update is ignored in recovery, resets state on a null
 * summary, adopts the best particle when recoveryGate accepts the groups, or otherwise switches to
 * PF_RECOVERY and adds a recovery orchestrator. applyFix sets a new position from an external fix,
 * replaying any queued displacements on top of it.
 */
package com.bramerel.positioning;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import org.maplibre.geojson.Point;

/**
 * Base for providers that turn step displacements and particle-filter segment updates into
 * positions. Callbacks are routed through execute rather than handled on the caller's thread.
 */
public abstract class BaseLocationProvider extends PositioningController3 implements GeoStateListener, ReadingListener, PositionListener4 {

    public final PendingSampleQueue sourceConfig;

    public final BarrierTileManager recoveryGate;

    public final AbstractLocator outputChannel;

    public final ServerConnectionBase particleFilter;

    public BaseLocationProvider(
            String name,
            ServiceRegistry coroutineScopesProvider,
            ThrottledEventCounter handlerProvider,
            BuildingStateCache settingsManager,
            PendingSampleQueue sourceConfig,
            BarrierTileManager recoveryGate,
            AbstractLocator outputChannel,
            LocationDispatcher bestPositionStore,
            ServerConnectionBase particleFilter
    ) {
        super(name, coroutineScopesProvider, handlerProvider, settingsManager, bestPositionStore);
        this.sourceConfig = sourceConfig;
        this.recoveryGate = recoveryGate;
        this.outputChannel = outputChannel;
        this.particleFilter = particleFilter;
    }

    /**
     * Called from handleUpdate when the summary is null, before listeners receive that null
     * summary.
     */
    public abstract void resetState();

    @Override
    public void onEvent(Displacement result) {
        execute(() -> {
            publish(result);
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onReadingChanged(Displacement result) {
        execute(() -> {
            publish(result);
            return Unit.INSTANCE;
        });
    }

    @Override
    public final void onSegmentsUpdated(LinkedHashMap groupBy, ParticlesSummary summary) {
        execute(() -> {
            handleUpdate(summary, groupBy);
            return Unit.INSTANCE;
        });
    }

    public final void publish(Displacement result) {
        // Local dead reckoning is used in any of three cases: PF_RECOVERY mode, no active results
        // in outputChannel, or a cancelled outputChannel. Only when none holds does outputChannel
        // take the step.
        if (config.currentEnvironment == FloorChangeState.PF_RECOVERY ||
                !outputChannel.hasActiveResults() ||
                outputChannel.cancelled.get()) {
            // The step is walked along the bearing from the current config, not along a bearing
            // carried in the displacement.
            applyRotation(result.length, config.getCurrentConfig().bearing);
            return;
        }
        outputChannel.handleSensorEvent(result);
    }

    /**
     * Listener notification is posted as its own execute task, even when reached from
     * handleUpdate. Every entry in eventListeners must be a MapDataListener, since each is cast to
     * one.
     */
    public final void processUpdate(Map groupBy, ParticlesSummary summary) {
        execute(() -> {
            for (Listener listener : eventListeners) {
                ((MapDataListener) listener).onMapUpdated(groupBy, summary);
            }
            return Unit.INSTANCE;
        });
    }

    public final void applyRotation(double distance, float bearing) {
        // With no position yet there is nothing to move from, so the step is dropped.
        if (null == lastPosition) return;
        // Offsets the last point by distance along bearing. Floor and accuracy carry over, and the
        // timestamp becomes the current clock.
        Point pathPoint = GeoMath.offsetPoint(
                Point.fromLngLat(lastPosition.longitude, lastPosition.latitude),
                distance, bearing);
        lastPosition = new BluePoint(lastPosition.floor,
                pathPoint.latitude(), pathPoint.longitude(), lastPosition.accuracy, System.currentTimeMillis());
        submitPosition(lastPosition);
    }

    public final void applyFix(BluePoint position4) {
        // Snapshot of pending displacements. When there are any, applyMovements replays them on
        // top of the fix. Otherwise the fix becomes lastPosition unchanged.
        List<Displacement> PDRResults = CollectionsKt.toList(sourceConfig.pending);
        if (!PDRResults.isEmpty()) {
            BluePoint intPosition = PositioningController3.applyMovements(
                    position4, CollectionsKt.toList(sourceConfig.pending));
            lastPosition = intPosition;
            submitPosition(intPosition);
        } else {
            lastPosition = position4;
            submitPosition(position4);
        }
    }

    private void handleUpdate(ParticlesSummary summary, Map groupBy) {
        FloorChangeState environmentState = config.currentEnvironment;
        // A null summary still falls through to the reset below, even in recovery.
        if (environmentState == FloorChangeState.PF_RECOVERY && null != summary) {
            // 如果summary为null, 表示粒子滤波服务异常
            return;
        }
        // A null summary resets this provider and still forwards the null to listeners.
        if (null == summary) {
            resetState();
            processUpdate(groupBy, summary);
            return;
        }
        // Listeners hear about accepted updates before the position is replaced.
        if (recoveryGate.checkIndoorReady(groupBy)) {
            processUpdate(groupBy, summary);
            ParticleView bestParticle = summary.bestParticle;
            float accuracy = summary.accuracy;
            // The best particle's coordinates and the summary accuracy replace lastPosition only
            // if one already exists. The floor is kept from the previous position.
            if (null != lastPosition) {
                lastPosition = new BluePoint(
                        lastPosition.floor,
                        bestParticle.currentPoint.latitude(),
                        bestParticle.currentPoint.longitude(),
                        accuracy,
                        System.currentTimeMillis());
                submitPosition(lastPosition);
            }
        } else {
            // Rejected groups switch the mode to PF_RECOVERY. They also add an orchestrator that
            // shares this provider's gate, queue and output channel and reports to a
            // VTransStateHandler wrapping this provider and to particleFilter.
            updateMode(FloorChangeState.PF_RECOVERY);
            addOrchestrator(new PositioningController4(
                    manager,
                    taskScheduler,
                    outputChannel,
                    engine,
                    recoveryGate,
                    sourceConfig,
                    groupBy,
                    CollectionsKt.listOf(new VTransStateHandler(this), particleFilter)));
        }
    }
}
