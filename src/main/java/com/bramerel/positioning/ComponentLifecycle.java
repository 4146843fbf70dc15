package com.bramerel.positioning;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.O_2;

public final class ComponentLifecycle {
    public final String componentName;
    public final TaskScheduler config;
    public final O_2 scope;
    public final StateMachine stateHolder;
    public final kotlinx.coroutines.channels.i_2 eventChannel;
    public final ConcurrentHashMap requestMap;
    public final ConcurrentHashMap resultMap;

    // closes the event channel once the component has stopped
    private void onStateChanged(final TaskState st) {
        if (st == TaskState.STOPPED) {
            kotlinx.coroutines.channels.s_2.a_2.a(eventChannel, null, 1, null);
        }
    }

    public ComponentLifecycle(final String name, final TaskScheduler config, final O_2 scope) {
        this.componentName = name;
        this.config = config;
        this.scope = scope;
        // The machine starts in RUNNING. The change hook is installed before the loop is launched,
        // so reaching STOPPED always closes the channel.
        stateHolder = new StateMachine(TaskState.RUNNING);
        // A capacity of Integer.MAX_VALUE makes the channel unlimited, so sending never suspends.
        eventChannel = kotlinx.coroutines.channels.k_2.b(Integer.MAX_VALUE, null, null, 6, null);

        stateHolder.onChange = (Function1<TaskState, Unit>) it -> {
            onStateChanged(it);
            return Unit.INSTANCE;
        };

        kotlinx.coroutines.h_2.d(scope, null, null, new LifecycleEventLoop(this, null), 3, null);
        requestMap = new ConcurrentHashMap();
        resultMap = new ConcurrentHashMap();
    }
}
