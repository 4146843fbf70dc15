/*
 * TaskScheduler whose every method is a no-op, so work scheduled, notified or cancelled through it
 * has no effect.
 */
package com.bramerel.positioning;

/**
 * 所有回调均为空实现的调度器。
 */
public final class EmptyCallbacks implements TaskScheduler {

    @Override
    public final void start() {
    }

    @Override
    public final void flush() {
    }

    /**
     * The delay and the label are dropped; nothing fires later.
     */
    @Override
    public final void scheduleAt(long delayMillis, String label) {
    }

    @Override
    public final void notifyTask(String id) {
    }

    @Override
    public final void cancel(String tag) {
    }

    @Override
    public final void stop() {
    }
}
