package com.bramerel.dropin.uicore.event.base

/**
 * Generic listener for handling simple close/back navigation in DropIn components.
 */
interface CloseActionListener {
    /**
     * Sole callback; InterceptableCloseActionListener adds useCustomCloseAction so hosts can take
     * over closing.
     */
    fun onClose()
}
