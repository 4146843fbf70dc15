package com.bramerel.dropin.uicore.js.adapter

import l2.a_2
import l2.b_2

internal abstract class BridgeAdapter<T> {
    // Switched off by destroy, after which incoming messages are no longer forwarded
    val enableDownstream: a_2 = b_2.a(true)

    abstract fun transform(action: String, data: T)

    /**
     * Subclass overrides call this first, then clear their listener.
     */
    open fun destroy() {
        enableDownstream.a(true, false)
    }
}
