/*
 * Concrete ServerConnectionBase that also takes the reset, orchestrator-listener and
 * session-observer roles; the constructor only forwards its arguments along with this class's
 * simple name.
 */
package com.bramerel.positioning;

import android.content.Context;

public final class ContextSensor extends ServerConnectionBase implements Resettable, OrchestratorListener, SessionObserver2 {

    /**
     * @param serviceDispatcher     服务注册表
     * @param throttledEventCounter 事件调度器
     * @param context               系统上下文
     */
    public ContextSensor(ServiceRegistry serviceDispatcher,
                         ThrottledEventCounter throttledEventCounter,
                         Context context) {
        // The parent expects the context first and the name last, unlike this constructor's order.
        super(
                context,
                serviceDispatcher,
                throttledEventCounter,
                ContextSensor.class.getSimpleName()
        );
    }
}
