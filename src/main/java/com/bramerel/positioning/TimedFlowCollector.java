/*
 * Each flow value is cast to a Function0 and run synchronously by collectTimed, so emitting
 * anything else throws a ClassCastException. A block runs only while the processor's state is
 * RUNNING; otherwise it is skipped and nothing is rescheduled.
 */
package com.bramerel.positioning;

import kotlin.ExceptionsKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Runs each collected task while the processor is running and reports how long it took.
 */
public final class TimedFlowCollector implements FlowCollector {
    public final TaskProcessor source;

    public TimedFlowCollector(TaskProcessor instance) {
        this.source = instance;
    }

    public final Unit collectTimed(Function0<Unit> block) {
        if (source.state.getState() == ServiceState.RUNNING) {
            long timestampMs = System.currentTimeMillis();
            try {
                // Exceptions are logged with their stack trace and swallowed, so a failing block
                // does not end collection; Errors are not caught here.
                block.invoke();
            } catch (Exception e) {
                AppLogger.logError("Exception received: " + ExceptionsKt.stackTraceToString(e), source.name);
            } finally {
                // Whether the block succeeds or fails, the pending schedule under the processor's
                // name is cancelled and rescheduled with the elapsed time; for example, a block
                // taking 40 ms leads to scheduleAt(40, name).
                source.scheduler.cancel(source.name);
                source.scheduler.scheduleAt(System.currentTimeMillis() - timestampMs, source.name);
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        return collectTimed((Function0<Unit>) value);
    }
}
