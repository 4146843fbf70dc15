package com.bramerel.dropin.uicore.event.base

/**
 * Interface for actions that can potentially be intercepted by client applications
 * to provide custom close handling.
 */
interface InterceptableCloseActionListener : CloseActionListener {
    /**
     * Override this method to indicate that you will use a custom close action.
     * Default implementation returns false.
     */
    fun useCustomCloseAction(): Boolean = false
}
