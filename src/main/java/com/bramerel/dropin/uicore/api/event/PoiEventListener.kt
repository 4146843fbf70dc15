package com.bramerel.dropin.uicore.api.event

import com.bramerel.dropin.uicore.event.base.DirectionRequestListener
import com.bramerel.dropin.uicore.event.base.EventInteractionListener
import com.bramerel.dropin.uicore.event.base.InterceptableCloseActionListener

/**
 * Listener interface for **POI-related interactions**.
 *
 * @see InterceptableCloseActionListener for the base listener functionality
 * @see EventInteractionListener for event interactions
 * @see DirectionRequestListener for routing and navigation
 */
interface PoiEventListener : InterceptableCloseActionListener, EventInteractionListener,
    DirectionRequestListener
