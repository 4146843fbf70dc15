package com.bramerel.dropin.uicore.js

import kotlin.jvm.internal.Intrinsics

internal object JsEventReceiverProvider {
    /**
     * Checks each value against the parameter name that follows it, then returns the receiver of [androidInterface].
     */
    @JvmStatic
    fun obtainJsEventReceiver(
        firstValue: String?,
        firstName: String,
        secondValue: String?,
        secondName: String,
        androidInterface: AndroidInterface,
    ): JsEventReceiver {
        // firstValue and secondValue must be non-null even though their types allow null; a null throws
        // NullPointerException, with firstName or secondName used only as message text.
        Intrinsics.checkNotNullParameter(firstValue, firstName)
        Intrinsics.checkNotNullParameter(secondValue, secondName)
        return androidInterface.jsEventReceiver
    }
}
