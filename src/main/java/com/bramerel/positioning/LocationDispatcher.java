/*
 * Lifecycle component that fans location session events out to its registered listeners, each
 * treated as a SessionObserver. Both dispatch methods enqueue the notification loop through
 * execute instead of calling observers directly.
 */
package com.bramerel.positioning;

import kotlin.Unit;

/**
 * 位置分发器，把定位事件通知给所有观察者。
 */
public final class LocationDispatcher extends LifecycleComponent {

    /**
     * @param serviceDispatcher     服务注册表
     * @param throttledEventCounter 事件调度器
     */
    public LocationDispatcher(ServiceRegistry serviceDispatcher,
                              ThrottledEventCounter throttledEventCounter) {
        super(
                LocationDispatcher.class.getSimpleName(),
                serviceDispatcher,
                throttledEventCounter
        );
    }

    /**
     * 通知观察者 onSessionStarted。
     */
    public final void dispatchFix(LocationFix fix, FloorChangeReason location) {
        this.execute(() -> {
            // Every entry in eventListeners is cast to SessionObserver; any other listener type
            // registered here throws ClassCastException and stops notification of the rest.
            for (Object observer : this.eventListeners) {
                ((SessionObserver) observer).onSessionStarted(fix, location);
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * 通知观察者 onSessionStopped。
     */
    public final void dispatchLoss(LocationFix fix, FloorChangeReason location) {
        this.execute(() -> {
            // Same cast precondition as in dispatchFix.
            for (Object observer : this.eventListeners) {
                ((SessionObserver) observer).onSessionStopped(fix, location);
            }
            return Unit.INSTANCE;
        });
    }
}
