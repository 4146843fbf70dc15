package com.bramerel.dropin.uicore.api.event

import com.bramerel.dropin.uicore.event.base.InterceptableCloseActionListener

/**
 * Adds navigation start and completion callbacks to close/back handling. Both callbacks do nothing
 * by default.
 */
interface NavigationEventListener : InterceptableCloseActionListener {
    /**
     * Called when navigation begins.
     */
    fun onNavigationStarted() {}

    /**
     * Called when navigation is completed
     *
     * Use this callback to update your UI or handle navigation completion logic.
     */
    fun onNavigationCompleted() {}
}
