/*
 * Task that stops its orchestrator when positioning conditions stop holding. It subscribes to
 * pdrSource and wifiSource in the constructor and unsubscribes when its task processor is
 * released. It aborts with a logged reason when no particles remain or when a vertical floor
 * change starts, and getFixPair reports a floor change in progress from the sampler's current
 * environment.
 */
package com.bramerel.positioning;

import java.util.LinkedHashMap;

import kotlin.Pair;
import kotlin.Unit;

public final class ParticleFilterEngine extends BaseFixTask implements GeoStateListener, LocationListener, MeasurementListener {

    /**
     * Particle source whose segment updates drive onSegmentsUpdated.
     */
    public final ParticleEngine pdrSource;
    /**
     * Event source subscribed to alongside pdrSource; both are released in releaseTaskProcessor.
     */
    public final PositioningController wifiSource;
    /**
     * Supplies sampler.currentEnvironment for getFixPair; it is the constructor's
     * wifiTeleportSampler.
     */
    public final FusionInputs state;

    public ParticleFilterEngine(
            final ServiceRegistry serviceProvider,
            final ThrottledEventCounter timedCounter,
            final ParticleEngine pdaSource,
            final PositioningController wifiSource,
            final FusionInputs wifiTeleportSampler) {
        super(ParticleFilterEngine.class.getSimpleName(), serviceProvider, timedCounter);
        this.pdrSource = pdaSource;
        this.wifiSource = wifiSource;
        this.state = wifiTeleportSampler;
        // These registrations are undone in releaseTaskProcessor; without that, the sources would
        // keep calling a released engine.
        this.pdrSource.addEventListener(this);
        this.wifiSource.addEventListener(this);
    }

    @Override
    public final Pair<Boolean, String> getFixPair() {
        FloorChangeState floorChangeState = state.sampler.currentEnvironment;
        // Returns true with a reason only when an environment exists and it is mid floor change; a
        // null environment gives false with an empty reason.
        return floorChangeState != null && FloorChangeUtil.isFloorChanging(floorChangeState) ? new Pair<>(true, "Vertical Floor Changing") : new Pair<>(false, "");
    }

    @Override
    public final void onSegmentsUpdated(LinkedHashMap vps, ParticlesSummary update) {
        // The abort runs only when vps holds no points; any point in vps leaves the orchestrator
        // running.
        executeIf(!GeoStatistics.hasAnyPoints(vps), () -> {
            // currentState is read inside the task, so whichever orchestrator is current when it
            // runs gets the log. When it is null, stopOrchestrator is still called.
            final WifiOrchestrator logger = currentState;
            if (logger != null) {
                logger.logAbort("Particles Deactivated");
            }
            stopOrchestrator();
            return Unit.INSTANCE;
        });
    }

    @Override
    public final void onEventWithSource(BluePoint aboveEvent, LocationFix belowEvent, ChangeExtra stateChangeDetector) {
        // Unlike onSegmentsUpdated there is no condition: any such event aborts and stops the
        // orchestrator.
        execute(() -> {
            final WifiOrchestrator logger = currentState;
            if (logger != null) {
                logger.logAbort("Vertical Floor Change Starts");
            }
            stopOrchestrator();
            return Unit.INSTANCE;
        });
    }

    @Override
    public final void releaseTaskProcessor() {
        // The base release runs first; the listeners are removed afterwards.
        super.releaseTaskProcessor();
        this.pdrSource.removeEventListener(this);
        this.wifiSource.removeEventListener(this);
    }
}
