/*
 * Feeds a component's events one at a time to a TimedFlowCollector: the constructor opens an
 * unbounded channel and launches a coroutine in the given scope that collects it as a flow. The
 * state machine starts RUNNING, and its change hook closes the channel on STOPPED, which ends that
 * coroutine.
 */
package com.bramerel.positioning;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

public final class TaskProcessor {
    public final String name;
    public final TaskScheduler scheduler;
    public final CoroutineScope scope;
    public final StateMachine state;
    public final kotlinx.coroutines.channels.Channel channel;
    public final ConcurrentHashMap delayTasks;
    public final ConcurrentHashMap scheduleTasks;

    // closes the event channel once the component has stopped
    private void onStateChanged(final ServiceState st) {
        if (st == ServiceState.STOPPED) {
            // Closing with a null cause lets the flow deliver the events already queued and then
            // complete normally.
            channel.close(null);
        }
    }

    public TaskProcessor(final String name, final TaskScheduler config, final CoroutineScope scope) {
        this.name = name;
        this.scheduler = config;
        this.scope = scope;
        state = new StateMachine(ServiceState.RUNNING);
        // Capacity Integer.MAX_VALUE is Channel.UNLIMITED, so the buffer never fills, SUSPEND
        // never applies and a send never waits.
        channel = kotlinx.coroutines.channels.ChannelKt.Channel(Integer.MAX_VALUE, kotlinx.coroutines.channels.BufferOverflow.SUSPEND, null);

        state.onChange = (Function1<ServiceState, Unit>) it -> {
            onStateChanged(it);
            return Unit.INSTANCE;
        };

        kotlinx.coroutines.BuildersKt.launch(scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (s, c) -> kotlinx.coroutines.flow.FlowKt.receiveAsFlow(channel).collect(new TimedFlowCollector(this), c));
        delayTasks = new ConcurrentHashMap();
        scheduleTasks = new ConcurrentHashMap();
    }
}
