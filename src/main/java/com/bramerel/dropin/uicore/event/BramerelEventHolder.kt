/*
 * Declares one setter for each kind of event listener that host code can register. Each setter
 * takes a nullable listener. In EventDispatcher, passing null assigns null to the matching bridge
 * adapter's property, and a later call replaces the earlier listener. The setters can be called in
 * any order.
 */
package com.bramerel.dropin.uicore.event

import com.bramerel.dropin.uicore.api.event.BuildingEventListener
import com.bramerel.dropin.uicore.api.event.CategorySearchEventListener
import com.bramerel.dropin.uicore.api.event.EventListener
import com.bramerel.dropin.uicore.api.event.KeywordSearchEventListener
import com.bramerel.dropin.uicore.api.event.LandingPageEventListener
import com.bramerel.dropin.uicore.api.event.MapEventListener
import com.bramerel.dropin.uicore.api.event.MenuEventListener
import com.bramerel.dropin.uicore.api.event.NavigationEventListener
import com.bramerel.dropin.uicore.api.event.PoiEventListener
import com.bramerel.dropin.uicore.api.event.RoutePlanningEventListener
import com.bramerel.dropin.uicore.api.event.ShareEventListener
import com.bramerel.dropin.uicore.api.event.ToolTipsListener
import com.bramerel.dropin.uicore.api.event.VenueEventListener

/**
 * Listeners exposed to developers
 */
interface BramerelEventHolder {

    fun setBuildingEventListener(listener: BuildingEventListener?)

    fun setCategorySearchEventListener(listener: CategorySearchEventListener?)

    /**
     * Sets the general EventListener, which is separate from the feature-specific listeners
     * declared around it.
     */
    fun setEventListener(listener: EventListener?)

    fun setKeywordSearchEventListener(listener: KeywordSearchEventListener?)

    fun setLandingPageEventListener(listener: LandingPageEventListener?)

    fun setMapEventListener(listener: MapEventListener?)

    fun setMenuEventListener(listener: MenuEventListener?)

    fun setNavigationEventListener(listener: NavigationEventListener?)

    fun setPoiEventListener(listener: PoiEventListener?)

    fun setRoutePlanningEventListener(listener: RoutePlanningEventListener?)

    /**
     * EventDispatcher routes this setter through the adapter stored under the key
     * ShareLocationBridgeAdapter, not under the class name ShareBridgeAdapter.
     */
    fun setShareEventListener(listener: ShareEventListener?)

    fun setToolTipsListener(listener: ToolTipsListener?)

    fun setVenueEventListener(listener: VenueEventListener?)
}
