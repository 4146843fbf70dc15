package com.bramerel.dropin.uicore.api.event

import com.bramerel.dropin.uicore.event.base.CategoryInteractionListener
import com.bramerel.dropin.uicore.event.base.DirectionRequestListener
import com.bramerel.dropin.uicore.event.base.InterceptableCloseActionListener
import com.bramerel.dropin.uicore.event.base.KeywordSearchListener
import com.bramerel.dropin.uicore.event.base.PoiInteractionListener

/**
 * Listener interface for user interactions (POIs, categories, routes, etc.) on the building page.
 *
 * This interface combines multiple listener interfaces to provide comprehensive event handling:
 * - **InterceptableCloseActionListener**: Handles close/back actions
 * - **PoiInteractionListener**: Handles POI interactions
 * - **CategoryInteractionListener**: Handles category-based POI searches
 * - **KeywordSearchListener**: Handles keyword-based POI searches
 * - **DirectionRequestListener**: Handles routing/navigation requests
 *
 * @see InterceptableCloseActionListener for detailed close action handling
 * @see PoiInteractionListener for POI interactions
 * @see CategoryInteractionListener for category search interactions
 * @see KeywordSearchListener for keyword search interactions
 * @see DirectionRequestListener for routing and navigation
 */
interface BuildingEventListener :
    InterceptableCloseActionListener, PoiInteractionListener, CategoryInteractionListener,
    KeywordSearchListener, DirectionRequestListener
