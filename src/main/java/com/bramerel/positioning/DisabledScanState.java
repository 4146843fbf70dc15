/*
 * BaseFixTask that never asks a guarded flow to abort: WifiOrchestrator.runGuarded treats a true
 * first element as abort, so with this state every guarded block runs and the reason string is
 * never read.
 */
package com.bramerel.positioning;

import kotlin.Pair;
import kotlin.TuplesKt;

/**
 * 从不要求中止流程的 [BaseFixTask] 实现。
 */
public final class DisabledScanState extends BaseFixTask {

    /**
     * @param serviceDispatcher     服务注册表
     * @param throttledEventCounter 事件调度器
     */
    public DisabledScanState(ServiceRegistry serviceDispatcher,
                             ThrottledEventCounter throttledEventCounter) {
        super(DisabledScanState.class.getSimpleName(), serviceDispatcher, throttledEventCounter);
    }

    /**
     * 始终返回 (false, "")，即不中止。
     */
    @Override
    public final Pair<Boolean, String> getFixPair() {
        return TuplesKt.to(false, "");
    }
}
