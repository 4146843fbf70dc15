/*
 * Base for sensor engines that start and stop sampling one sensor type. It holds the Android
 * context and a sampling state that begins stopped. Readings reach consumers in two steps: the
 * engine's own listeners are SensorHubs, and each running hub passes the reading on to its
 * SensorListeners.
 */
package com.bramerel.positioning;

import android.content.Context;

import java.util.Iterator;

/* ================================================= */
public abstract class SamplingSensorEngine extends LifecycleComponent {
    public final Context context;
    public final SensorType sensorType;
    /**
     * Volatile, so a change of state is visible to other threads straight away.
     */
    public volatile SamplingState samplingState;

    public SamplingSensorEngine(
            final String name,
            final ServiceRegistry registry,
            final TaskScheduler config,
            final Context cx,
            final SensorType type)
    {
        super(name, registry, config);
        context = cx;
        sensorType = type;
        samplingState = SamplingState.SAMPLING_STOPPED;
    }

    public abstract void stopSampling();

    // forwards the reading to the listeners of every active hub
    public final void dispatchEvent(Timestamped event) {
        // Every engine listener is cast to SensorHub, so only hubs may be registered here.
        Iterator it = eventListeners.iterator();
        while (it.hasNext()) {
            SensorHub hub = (SensorHub) it.next();
            // Stopped hubs are skipped, so their listeners receive nothing until the hub runs
            // again.
            if (hub.isRunning()) {
                Iterator inner = hub.eventListeners.iterator();
                while (inner.hasNext()) {
                    ((SensorListener) inner.next()).onUpdate(event);
                }
            }
        }
    }
}
