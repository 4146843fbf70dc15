package com.bramerel.dropin.uicore.js.adapter

import java.util.concurrent.atomic.AtomicBoolean

abstract class BridgeAdapter<T> {
    // Switched off by destroy, after which incoming messages are no longer forwarded
    val enableDownstream = AtomicBoolean(true)

    abstract fun transform(action: String, data: T)

    /**
     * Subclass overrides call this first, then clear their listener.
     */
    open fun destroy() {
        enableDownstream.compareAndSet(true, false)
    }
}
