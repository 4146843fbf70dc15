/*
 * Runs one GPS fix attempt on top of the orchestrator. Starting attaches this controller as a
 * listener of the delegate source, starts GPS after 5000 ms and schedules a timeout check at 10000
 * ms. Each timeout calls onReady on every fix listener and schedules the next check. A GpsReading
 * becomes an outdoor BluePoint for every listener, and then the orchestrator stops. Starting,
 * timeouts and updates all pass through runGuarded, where fixGate can abort the run with a reason.
 */
package com.bramerel.positioning;

import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class GpsFixController extends OrchestratorService implements SensorListener {
    public final DelegatingPositioningSource positionSource;
    /**
     * Supplies the abort pair that is read at every guarded step.
     */
    public final BaseFixTask fixGate;
    /**
     * Receives onReady on each timeout and onResult for each delivered location.
     */
    public final List fixListeners;

    /**
     * Reads fixGate's pair again on every guarded step, so an abort takes effect at the next step.
     * A true first value skips block and aborts, with the second value as the reason.
     */
    public static final Unit runUnlessAborted(boolean matched, GpsFixController t, Function0 block) {
        String tag = t.name;
        Pair fixPair = t.fixGate.getFixPair();
        boolean aborted = (Boolean)fixPair.component1();
        String reason = (String)fixPair.component2();
        if (!aborted) {
            block.invoke();
        } else {
            // With reason "x", the scheduler is flushed with the text "Abort GPS Fix, reason: x."
            // and the orchestrator is stopped instead of running block.
            t.flushScheduler("Abort GPS Fix, reason: " + reason + '.');
            t.stopOrchestrator();
        }

        return Unit.INSTANCE;
    }

    /**
     * The flag is handed to executeIf as its condition. The abort check only happens inside the
     * block it runs.
     */
    public final void runGuarded(boolean sensor, Function0 block) {
        this.executeIf(sensor, new Function0() {
            public final Unit invoke() {
                return GpsFixController.runUnlessAborted(sensor, GpsFixController.this, block);
            }
        });
    }

    /**
     * Tells listeners that no fix has arrived yet, then schedules the next check.
     */
    public static final Unit onFixTimeout(GpsFixController t, long interval) {
        Iterator iterator = t.fixListeners.iterator();

        while(iterator.hasNext()) {
            ResultCallback callback = (ResultCallback)iterator.next();
            callback.onReady();
        }

        // The delay grows once and then stays the same: after the 10000 ms check the next comes
        // 20000 ms later, and every later check comes 30000 ms after the one before.
        t.scheduleFix(interval == 10000L ? 20000L : 30000L);
        return Unit.INSTANCE;
    }

    public static final Unit startGpsFix(GpsFixController t) {
        // The listener is attached before GPS starts, so readings that follow the 5000 ms start
        // delay already reach onUpdate.
        t.positionSource.delegate.addListener(t);
        t.positionSource.delegate.startWithDelay(SensorType.GPS, 5000L);
        t.scheduleFix(10000L);
        return Unit.INSTANCE;
    }

    @Override
    public final void onUpdate(final Timestamped sensor) {
        // Only a GpsReading makes the condition true; any other Timestamped kind reaches executeIf
        // with false.
        this.runGuarded(sensor instanceof GpsReading, new Function0() {
            public final Unit invoke() {
                return GpsFixController.deliverLocation(sensor, GpsFixController.this);
            }
        });
    }

    /**
     * Each listener gets its own OutdoorFloorId and BluePoint, built from the reading's latitude,
     * longitude and accuracy and stamped with the current wall time rather than the reading's
     * time.
     */
    public static final Unit deliverLocation(Timestamped reading, GpsFixController t) {
        GpsReading sensor = (GpsReading)reading;
        Iterator iterator = t.fixListeners.iterator();

        while(iterator.hasNext()) {
            ResultCallback callback = (ResultCallback)iterator.next();
            OutdoorFloorId outdoor = new OutdoorFloorId();
            callback.onResult(new PositioningResult(new BluePoint(outdoor, sensor.location.latitude, sensor.location.longitude, sensor.location.accuracy, System.currentTimeMillis()), null));
        }

        // One delivered location ends the attempt, so no further timeout checks are scheduled from
        // here.
        t.stopOrchestrator();
        return Unit.INSTANCE;
    }

    public static final Unit restartFix(GpsFixController controller, long interval) {
        // Timeouts go back through the guard with a true condition, so an abort is still checked
        // before listeners hear onReady.
        controller.runGuarded(true, new Function0() {
            public final Unit invoke() {
                return GpsFixController.onFixTimeout(controller, interval);
            }
        });
        return Unit.INSTANCE;
    }

    public GpsFixController(ServiceRegistry sl, TaskScheduler scheduler, DelegatingPositioningSource positionSource, BaseFixTask fixGate, List fixListeners) {
        // The simple class name becomes the name that scheduleFix uses to submit its delayed
        // tasks.
        super(GpsFixController.class.getSimpleName(), sl, scheduler);
        this.positionSource = positionSource;
        this.fixGate = fixGate;
        this.fixListeners = fixListeners;
    }

    @Override
    public final void releaseTaskProcessor() {
        super.releaseTaskProcessor();
        // This controller is detached before GPS is stopped, so a later GPS stream no longer
        // reaches onUpdate.
        this.positionSource.delegate.removeListener(this);
        this.positionSource.delegate.stopSensor(SensorType.GPS);
    }

    public final void scheduleFix(final long interval) {
        // The interval is carried into restartFix so the next timeout can pick its own follow-up
        // delay from it.
        submitDelayTask(this.name, interval, new Function0() {
            public final Unit invoke() {
                return GpsFixController.restartFix(GpsFixController.this, interval);
            }
        });
    }

    @Override
    public final void doStart() {
        this.runGuarded(true, new Function0() {
            public final Unit invoke() {
                return GpsFixController.startGpsFix(GpsFixController.this);
            }
        });
    }
}
