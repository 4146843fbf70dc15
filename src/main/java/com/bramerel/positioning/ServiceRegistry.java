/*
 * Owns three coroutine scopes and a concurrent map, and launches Function0 blocks into a chosen
 * scope. Each launch wraps the block in a coroutine object and starts it at once with an empty
 * extra context. The returned Job is discarded, so callers cannot cancel or await a block.
 */
package com.bramerel.positioning;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.ThreadPoolDispatcherKt;

public final class ServiceRegistry {
    /**
     * Created empty and not read or written elsewhere in this class.
     */
    public final ConcurrentHashMap processors;
    public final CoroutineScope mainScope;
    public final CoroutineScope ioScope;
    public final CoroutineScope sequentialScope;

    public ServiceRegistry() {
        // mainScope runs on Dispatchers.Default and ioScope on Dispatchers.Main.
        CoroutineScope main = CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getDefault());
        CoroutineScope io = CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getMain());
        // A single dedicated thread, so blocks launched through launchSequential never run in
        // parallel.
        CoroutineScope sequential = CoroutineScopeKt.CoroutineScope(ThreadPoolDispatcherKt.newSingleThreadContext("sequentialProcessScope"));
        mainScope = main;
        ioScope = io;
        sequentialScope = sequential;
        processors = new ConcurrentHashMap<>();
    }

    public void launchMain(Function0 block) {
        kotlinx.coroutines.BuildersKt.launch(mainScope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (s, c) -> new RunBlockCoroutine(block).invoke(s, c));
    }

    public void launchIo(Function0 block) {
        kotlinx.coroutines.BuildersKt.launch(ioScope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (s, c) -> new RunBlockCoroutine2(block).invoke(s, c));
    }

    public void launchSequential(Function0 block) {
        kotlinx.coroutines.BuildersKt.launch(sequentialScope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (s, c) -> new RunBlockCoroutine(block).invoke(s, c));
    }
}
