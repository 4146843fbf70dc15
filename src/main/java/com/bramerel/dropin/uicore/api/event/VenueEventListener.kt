package com.bramerel.dropin.uicore.api.event

import com.bramerel.dropin.uicore.event.base.BuildingInteractionListener
import com.bramerel.dropin.uicore.event.base.CategoryInteractionListener
import com.bramerel.dropin.uicore.event.base.InterceptableCloseActionListener
import com.bramerel.dropin.uicore.event.base.KeywordSearchListener
import com.bramerel.dropin.uicore.event.base.PoiInteractionListener

/**
 * Listener interface for **venue-related interactions**.
 *
 * This interface handles events triggered when users interact with venue content:
 * - Building selection within venues
 * - POI selection within venues
 * - Category searches within venues
 * - Keyword searches within venues
 *
 * These events are fired when the map is displaying venue-specific content or when users
 * explore buildings and POIs within a venue context.
 */
interface VenueEventListener : InterceptableCloseActionListener, BuildingInteractionListener,
    PoiInteractionListener, CategoryInteractionListener, KeywordSearchListener
