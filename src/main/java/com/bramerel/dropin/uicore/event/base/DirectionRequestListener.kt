package com.bramerel.dropin.uicore.event.base

import com.bramerel.dropin.uicore.model.NavigationPoint

/**
 * Generic listener for handling direction requests in DropIn components.
 */
interface DirectionRequestListener {

    /**
     * Called when user requests directions through any DropIn interface.
     *
     * @param destination The destination navigation point
     */
    fun onDirectionRequested(destination: NavigationPoint)

    /**
     * Override this method to indicate that you will use a custom direction page.
     * Default implementation returns false.
     */
    fun useCustomDirectionPage(): Boolean = false
}
