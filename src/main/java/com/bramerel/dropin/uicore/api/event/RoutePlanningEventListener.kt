package com.bramerel.dropin.uicore.api.event

import com.bramerel.dropin.uicore.event.base.InterceptableCloseActionListener

/**
 * Listener interface for **route planning interactions**.
 *
 * @see InterceptableCloseActionListener for the base listener functionality
 */
interface RoutePlanningEventListener : InterceptableCloseActionListener
