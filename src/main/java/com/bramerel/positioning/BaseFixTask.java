/*
 * Abstract orchestrator service that passes its name, registry and counter to its parent, and
 * exposes a volatile current state and a pair supplied by each subclass.
 */
package com.bramerel.positioning;

import kotlin.Pair;

public abstract class BaseFixTask extends OrchestratorService {
    public volatile WifiOrchestrator currentState;

    public BaseFixTask(
            String name,
            ServiceRegistry eventCallback,
            ThrottledEventCounter timeoutMs
    ) {
        super(name, eventCallback, timeoutMs);
    }

    public abstract Pair getFixPair();
}
