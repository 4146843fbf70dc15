/*
 * Runs a recurring location-fix request under one task id and suspends or resumes it around
 * HORIZONTAL_I2O transitions. onExit with that reason stops the Wi-Fi sensor, cancels the task and
 * turns the time since the last fix into a remaining delay. onEnter with that reason reschedules
 * with the stored delay. The three atomic fields carry this state between callbacks, and doStop
 * clears them all, so nothing resumes until scheduleWithDelay or scheduleWifiRescan runs again.
 */
package com.bramerel.positioning;

import android.content.Context;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

/**
 * Periodically requests location fixes through {@link FixRequestManager}.
 * The schedule is paused and resumed on HORIZONTAL_I2O transitions.
 */
public final class PeriodicWifiScanTask extends LifecycleComponent implements Resettable, LocationStateListener {

    public final WifiSensorParams config;
    public final DelegatingPositioningSource wifiSource;
    public final FixRequestManager scheduler;
    public final Context context;
    public final ContextSensor locationSink;

    /**
     * Fixed id shared by submitScheduleTask and cancelScheduleTask, so each cancel targets the
     * task this class submitted.
     */
    public final String taskId;

    /**
     * Wall time set when the task body runs and when scheduleWifiRescan schedules; it is null
     * before either happens and after doStop.
     */
    public final AtomicReference<Long> lastScanTime;
    /**
     * Delay in ms to use when resuming: the last value given to scheduleWithDelay, replaced by the
     * remaining time in prepareNextDelay.
     */
    public final AtomicReference<Long> nextDelay;
    public final AtomicBoolean scanStarted;

    public final WifiFixRelay scanListener;


    public PeriodicWifiScanTask(ServiceRegistry registry, ThrottledEventCounter eventCounter, Context context, WifiSensorParams config,
                                DelegatingPositioningSource wifiSource, FixRequestManager scheduler, ContextSensor locationSink) {
        super(PeriodicWifiScanTask.class.getSimpleName(), registry, eventCounter);
        this.context = context;
        this.config = config;
        this.wifiSource = wifiSource;
        this.scheduler = scheduler;
        this.locationSink = locationSink;

        taskId = "PERIODIC_WIFI_SCAN_TASK_ID";

        lastScanTime = new AtomicReference<>(null);
        nextDelay = new AtomicReference<>(null);
        scanStarted = new AtomicBoolean(false);
        scanListener = new WifiFixRelay(this);
    }

    @Override
    public final void onEnter(LocationFix prevMode, FloorChangeReason newMode) {
        executeIf(newMode == FloorChangeReason.HORIZONTAL_I2O, () -> {
            scanStarted.set(false);
            Long delay = nextDelay.get();
            // If no delay was ever stored, entering starts no schedule.
            if (delay != null) {
                long delayOrDefault = delay;
                int secs = (int) Math.ceil(delayOrDefault / 1000.0);
                scheduleWithDelay(delayOrDefault, context.getString(R.string.periodic_global_location_fix));
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public final void onExit(LocationFix prevMode, FloorChangeReason newMode) {
        executeIf(newMode == FloorChangeReason.HORIZONTAL_I2O, () -> {
            scanStarted.set(true);
            prepareNextDelay();
            return Unit.INSTANCE;
        });
    }

    @Override
    public final void resetState() {
        // This reschedules only while scanStarted is set, which happens between onExit and the
        // next onEnter or doStop.
        executeIf(scanStarted.get(), () -> {
            Long delay = nextDelay.get();
            if (delay != null) {
                long delayOrDefault = delay;
                int secs = (int) Math.ceil(delayOrDefault / 1000.0);
                scheduleWithDelay(delayOrDefault, context.getString(R.string.periodic_global_location_fix));
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Schedules the fix task after the given delay and keeps the delay so the schedule can be resumed.
     *
     * @param delay delay in milliseconds.
     */
    public final void scheduleWithDelay(long delay, String reason) {
        nextDelay.set(delay);

        // Reusing taskId lets prepareNextDelay and releaseTaskProcessor cancel this submission;
        // 30000 ms is passed as the second timing value.
        submitScheduleTask(taskId, delay, 30000L, () -> {
            String tag = this.name;

            // prepareNextDelay measures elapsed time against this stamp, which is set before the
            // fix restarts.
            lastScanTime.set(System.currentTimeMillis());
            FixRequestManager.restartFix(scheduler, false, reason,
                    CollectionsKt.listOf(new OrchestratorListener[]{scanListener, locationSink}));

            return Unit.INSTANCE;
        });
    }

    @Override
    public final void doStop() {
        lastScanTime.set(null);
        nextDelay.set(null);
        scanStarted.set(false);
    }

    /**
     * Stops the Wi-Fi source, cancels the pending task and keeps the time left
     * until the next fix, based on the last recorded fix time.
     */
    public final void prepareNextDelay() {
        // The sensor is stopped and the task cancelled first, so no fix starts while paused.
        wifiSource.delegate.stopSensor(SensorType.Wifi);
        cancelScheduleTask(taskId);

        // With no recorded fix, nextDelay keeps whatever was scheduled last.
        Long lastFixTime = lastScanTime.get();
        if (lastFixTime != null) {
            long lastFixTimeOrDefault = lastFixTime;
            long now = System.currentTimeMillis();
            long elapsed = now - lastFixTimeOrDefault;

            // Example: a last fix at 100000 ms and now at 112000 ms give elapsed 12000 and delay
            // 18000. After more than 30 s the delay is zero or negative and is stored as is.
            long delay = 30000L - elapsed;
            int seconds = (int) Math.ceil(delay / 1000.0);
            nextDelay.set(delay);
        }
    }

    /**
     * Schedules the next fix using the interval of the latest Wi-Fi reading, at least 30 seconds.
     */
    public final void scheduleWifiRescan() {
        execute(() -> {
            Pair payload = wifiSource.delegate.latestReading();
            Object timeMillis = payload.getFirst();
            Object intervalMillis = payload.getSecond();
            Objects.toString(timeMillis);
            Objects.toString(intervalMillis);
            lastScanTime.set(System.currentTimeMillis());
            long interval = ((Number) payload.getSecond()).longValue();
            // Example: an interval of 45000 ms schedules after 45000 ms, while 10000 ms is raised
            // to 30000 ms.
            long delay = interval <= 30000L ? 30000L : interval;
            scheduleWithDelay(delay, context.getString(R.string.periodic_global_location_fix));
            return Unit.INSTANCE;
        });
    }

    @Override
    public final void releaseTaskProcessor() {
        super.releaseTaskProcessor();
        // Once the processor is released, the Wi-Fi sensor is stopped and the pending task
        // cancelled, as when pausing.
        wifiSource.delegate.stopSensor(SensorType.Wifi);
        cancelScheduleTask(taskId);
    }

}
