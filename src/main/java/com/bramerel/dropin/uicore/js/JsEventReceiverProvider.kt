package com.bramerel.dropin.uicore.js

import kotlin.jvm.internal.Intrinsics

internal object JsEventReceiverProvider {
    /**
     * Checks each value against the parameter name that follows it, then returns the receiver of [ai].
     */
    @JvmStatic
    fun obtainJsEventReceiver(
        building: String?,
        poi: String,
        category: String?,
        event: String,
        ai: AndroidInterface,
    ): JsEventReceiver {
        // building and category must be non-null even though their types allow null; a null throws
        // NullPointerException, with poi or event used only as message text.
        Intrinsics.checkNotNullParameter(building, poi)
        Intrinsics.checkNotNullParameter(category, event)
        return ai.jsEventReceiver
    }
}
