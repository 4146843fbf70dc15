package com.bramerel.dropin.uicore.api.event

import com.bramerel.dropin.uicore.event.base.DirectionRequestListener
import com.bramerel.dropin.uicore.event.base.InterceptableCloseActionListener
import com.bramerel.dropin.uicore.event.base.PoiInteractionListener

/**
 * Listener interface for **event-related interactions**.
 *
 * This interface combines multiple listener interfaces to provide comprehensive event handling:
 * - **InterceptableCloseActionListener**: Handles close/back actions
 * - **PoiInteractionListener**: Handles POI interactions
 * - **DirectionRequestListener**: Handles routing/navigation requests
 *
 * @see InterceptableCloseActionListener for detailed close action handling
 * @see PoiInteractionListener for POI interactions
 * @see DirectionRequestListener for routing and navigation
 */
interface EventListener :
    InterceptableCloseActionListener, PoiInteractionListener, DirectionRequestListener
