package com.bramerel.dropin.uicore.api.search

/**
 * An interface indicates the operation can be canceled.
 */
interface Cancelable {

    /**
     * Cancel the operation.
     */
    fun cancel()
}
