package com.bramerel.positioning;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * 为每次 HTTP 调用创建监听器的工厂。
 */
public final class EventListenerFactory implements EventListener.Factory {

    /**
     * 为每次 HTTP 调用返回新的 [HttpTimingListener] 实例。
     */
    @Override
    public final EventListener create(Call call) {
        // Each call gets a new instance, so no listener object is shared between concurrent calls.
        return new HttpTimingListener();
    }
}
