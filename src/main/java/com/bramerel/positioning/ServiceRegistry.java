package com.bramerel.positioning;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.O_2;
import kotlinx.coroutines.P_2;
import kotlinx.coroutines.U0;

/**
 * Holds three scopes and a concurrent session map, which starts empty. Each registry creates its
 * own scopes.
 */
public final class ServiceRegistry {
    public final ConcurrentHashMap sessions;
    public final O_2 mainScope;
    public final O_2 ioScope;
    public final O_2 sequentialScope;

    public ServiceRegistry() {
        O_2 main = P_2.a(kotlinx.coroutines.b0.a());
        O_2 io = P_2.a(kotlinx.coroutines.b0.c());
        O_2 sequential = P_2.a(U0.b("sequentialProcessScope"));
        mainScope = main;
        ioScope = io;
        sequentialScope = sequential;
        sessions = new ConcurrentHashMap<>();
    }

    /**
     * The three launch methods differ only in scope and wrapper class, and none returns anything
     * to the caller.
     */
    public void launchMain(Function0 block) {
        kotlinx.coroutines.h_2.d(mainScope, null, null, new RunBlockCoroutine(block, null), 3, null);
    }

    public void launchIo(Function0 block) {
        kotlinx.coroutines.h_2.d(ioScope, null, null, new RunBlockCoroutine2(block, null), 3, null);
    }

    public void launchSequential(Function0 block) {
        kotlinx.coroutines.h_2.d(sequentialScope, null, null, new RunBlockCoroutine3(block, null), 3, null);
    }
}
