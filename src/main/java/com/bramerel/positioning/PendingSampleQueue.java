/*
 * Buffers displacement updates while the building state cache reports no settled floor state. The
 * first update that arrives under a settled state discards the whole backlog. Both listener
 * callbacks run this same logic on the component's executor, and doStop empties the buffer.
 */
package com.bramerel.positioning;

import java.util.concurrent.LinkedBlockingQueue;

import kotlin.Unit;

public final class PendingSampleQueue extends LifecycleComponent implements ReadingListener, PositionListener4 {
    public final BuildingStateCache stateProvider;
    /**
     * Created without a capacity bound, so its limit is Integer.MAX_VALUE and put does not wait
     * for space in practice.
     */
    public final LinkedBlockingQueue<Displacement> pending;

    public PendingSampleQueue(ServiceRegistry registry, ThrottledEventCounter eventCounter, BuildingStateCache stateProvider) {
        super(PendingSampleQueue.class.getSimpleName(), registry, eventCounter);
        this.stateProvider = stateProvider;
        this.pending = new LinkedBlockingQueue<>();
    }

    @Override
    public final void doStop() {
        pending.clear();
    }


    @Override
    public final void onEvent(Displacement displacement) {
        execute(() -> {
            FloorChangeState currentState = stateProvider.currentEnvironment;
            // A null state counts as unsettled, as do INITIALIZING and PF_RECOVERY; every other
            // state clears the queue.
            if (currentState == null || currentState == FloorChangeState.INITIALIZING || currentState == FloorChangeState.PF_RECOVERY) {
                // queue while the floor state is not settled
                try {
                    pending.put(displacement);
                } catch (InterruptedException e) {
                    throw sneakyThrow(e);
                }
            } else {
                // The displacement that arrives under a settled state is not queued itself.
                if (!pending.isEmpty()) pending.clear();
            }

            return Unit.INSTANCE;
        });
    }

    @Override
    public final void onReadingChanged(Displacement displacement) {
        execute(() -> {
            FloorChangeState currentState = stateProvider.currentEnvironment;
            if (currentState == null || currentState == FloorChangeState.INITIALIZING || currentState == FloorChangeState.PF_RECOVERY) {
                // queue while the floor state is not settled
                try {
                    pending.put(displacement);
                } catch (InterruptedException e) {
                    throw sneakyThrow(e);
                }
            } else {
                if (!pending.isEmpty()) pending.clear();
            }

            return Unit.INSTANCE;
        });
    }

    // Rethrows a checked exception from a lambda without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original InterruptedException
        // propagates. The RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
