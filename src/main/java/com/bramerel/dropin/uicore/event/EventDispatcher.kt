/*
 * Creates one bridge adapter for each feature area, registers each in a map keyed by a string
 * name, and routes every listener setter to its adapter through that map. A setter looks up its
 * key, safe-casts the result to the expected adapter class and assigns the listener inside run. A
 * missing key or a wrong type therefore makes the call do nothing, without an error. The fields
 * and the map hold the same instances, so listeners set here are seen by code that fetches
 * adapters from getBridgeAdapterMap. clearAllListeners bypasses the map and calls destroy on each
 * field.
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
import com.bramerel.dropin.uicore.api.metrics.DataTrackingListener
import com.bramerel.dropin.uicore.js.adapter.BridgeMapAdapter
import com.bramerel.dropin.uicore.js.adapter.BuildingBridgeAdapter
import com.bramerel.dropin.uicore.js.adapter.CategorySearchBridgeAdapter
import com.bramerel.dropin.uicore.js.adapter.ContextBridgeAdapter
import com.bramerel.dropin.uicore.js.adapter.EventBridgeAdapter
import com.bramerel.dropin.uicore.js.adapter.KeywordSearchBridgeAdapter
import com.bramerel.dropin.uicore.js.adapter.LandingPageBridgeAdapter
import com.bramerel.dropin.uicore.js.adapter.MapBridgeAdapter
import com.bramerel.dropin.uicore.js.adapter.MenuBridgeAdapter
import com.bramerel.dropin.uicore.js.adapter.MetricsBridgeAdapter
import com.bramerel.dropin.uicore.js.adapter.NavigationBridgeAdapter
import com.bramerel.dropin.uicore.js.adapter.PoiBridgeAdapter
import com.bramerel.dropin.uicore.js.adapter.PositioningBridgeAdapter
import com.bramerel.dropin.uicore.js.adapter.RoutePlanningBridgeAdapter
import com.bramerel.dropin.uicore.js.adapter.ShareBridgeAdapter
import com.bramerel.dropin.uicore.js.adapter.ToolTipsBridgeAdapter
import com.bramerel.dropin.uicore.js.adapter.VenueBridgeAdapter

/**
 * Implements every BramerelEventHolder setter and adds three more, for the context, data-tracking
 * and positioning listeners, which the interface does not declare.
 */
class EventDispatcher : BramerelEventHolder {
    /**
     * Each adapter is built once, when the dispatcher is constructed, and kept for the
     * dispatcher's lifetime. bridgeAdapterMap refers to these same objects, so each dispatcher has
     * exactly one adapter per feature.
     */
    private val toolTipsBridgeAdapter = ToolTipsBridgeAdapter()
    private val landingPageBridgeAdapter = LandingPageBridgeAdapter()
    private val venueBridgeAdapter = VenueBridgeAdapter()
    private val buildingBridgeAdapter = BuildingBridgeAdapter()
    private val poiBridgeAdapter = PoiBridgeAdapter()
    private val eventBridgeAdapter = EventBridgeAdapter()
    private val navigationBridgeAdapter = NavigationBridgeAdapter()
    private val shareBridgeAdapter = ShareBridgeAdapter()
    private val keywordSearchBridgeAdapter = KeywordSearchBridgeAdapter()
    private val categorySearchBridgeAdapter = CategorySearchBridgeAdapter()
    private val mapBridgeAdapter = MapBridgeAdapter()
    private val routePlanningBridgeAdapter = RoutePlanningBridgeAdapter()
    private val positioningBridgeAdapter = PositioningBridgeAdapter()
    private val contextBridgeAdapter = ContextBridgeAdapter()
    private val menuBridgeAdapter = MenuBridgeAdapter()
    private val metricsBridgeAdapter = MetricsBridgeAdapter()

    /**
     * findBridgeMapAdapter compares keys exactly. All keys but one equal the adapter's class name;
     * the share adapter is keyed ShareLocationBridgeAdapter, and setShareEventListener depends on
     * that spelling. Renaming a key without changing its setter makes that setter do nothing
     * instead of raising an error. The map is built with mapOf and typed as a read-only Map, so
     * its entries are fixed after construction.
     */
    private val bridgeAdapterMap: Map<String, BridgeMapAdapter> = mapOf(
        "ToolTipsBridgeAdapter" to toolTipsBridgeAdapter,
        "LandingPageBridgeAdapter" to landingPageBridgeAdapter,
        "VenueBridgeAdapter" to venueBridgeAdapter,
        "BuildingBridgeAdapter" to buildingBridgeAdapter,
        "PoiBridgeAdapter" to poiBridgeAdapter,
        "EventBridgeAdapter" to eventBridgeAdapter,
        "NavigationBridgeAdapter" to navigationBridgeAdapter,
        "ShareLocationBridgeAdapter" to shareBridgeAdapter,
        "KeywordSearchBridgeAdapter" to keywordSearchBridgeAdapter,
        "CategorySearchBridgeAdapter" to categorySearchBridgeAdapter,
        "MapBridgeAdapter" to mapBridgeAdapter,
        "RoutePlanningBridgeAdapter" to routePlanningBridgeAdapter,
        "PositioningBridgeAdapter" to positioningBridgeAdapter,
        "ContextBridgeAdapter" to contextBridgeAdapter,
        "MenuBridgeAdapter" to menuBridgeAdapter,
        "MetricsBridgeAdapter" to metricsBridgeAdapter
    )

    /**
     * Returns the dispatcher's own map, not a copy. A caller that looks up an adapter by name
     * therefore reaches the same instance whose listener the setters below assign.
     */
    fun getBridgeAdapterMap() = bridgeAdapterMap

    /**
     * Gets the corresponding BridgeMapAdapter according to the type name.
     */
    private fun findBridgeMapAdapter(name: String) = getBridgeAdapterMap()[name]

    /**
     * Clear the listeners of all nodes
     */
    fun clearAllListeners() {
        // Calls destroy on all sixteen adapters through their fields, not through the map. An
        // adapter added to bridgeAdapterMap is not covered here unless a matching call is added as
        // well.
        toolTipsBridgeAdapter.destroy()
        landingPageBridgeAdapter.destroy()
        venueBridgeAdapter.destroy()
        buildingBridgeAdapter.destroy()
        poiBridgeAdapter.destroy()
        eventBridgeAdapter.destroy()
        keywordSearchBridgeAdapter.destroy()
        categorySearchBridgeAdapter.destroy()
        navigationBridgeAdapter.destroy()
        mapBridgeAdapter.destroy()
        shareBridgeAdapter.destroy()
        routePlanningBridgeAdapter.destroy()
        positioningBridgeAdapter.destroy()
        contextBridgeAdapter.destroy()
        menuBridgeAdapter.destroy()
        metricsBridgeAdapter.destroy()
    }

    /**
     * Monitor dispatching of various types of listeners
     */
    override fun setBuildingEventListener(listener: BuildingEventListener?) {
        (findBridgeMapAdapter("BuildingBridgeAdapter") as? BuildingBridgeAdapter)?.run {
            // Runs only when the BuildingBridgeAdapter key exists and the cast succeeds. Passing
            // null assigns null, and a later call replaces the earlier listener.
            buildingEventListener = listener
        }
    }

    override fun setCategorySearchEventListener(listener: CategorySearchEventListener?) {
        (findBridgeMapAdapter("CategorySearchBridgeAdapter") as? CategorySearchBridgeAdapter)?.run {
            // The same pattern applies: a null argument also replaces whatever category-search
            // listener was set before.
            categorySearchEventListener = listener
        }
    }

    /**
     * Not part of BramerelEventHolder and takes no null, so this listener can only be replaced,
     * never cleared, from here.
     */
    fun setContextEventListener(listener: ContextEventListener) {
        (findBridgeMapAdapter("ContextBridgeAdapter") as? ContextBridgeAdapter)?.run {
            // Assigned only if the ContextBridgeAdapter entry exists and is a
            // ContextBridgeAdapter; otherwise the call does nothing.
            contextEventListener = listener
        }
    }

    /**
     * Not part of BramerelEventHolder. Unlike the context and positioning setters, it accepts null.
     */
    fun setDataTrackingListener(listener: DataTrackingListener?) {
        (findBridgeMapAdapter("MetricsBridgeAdapter") as? MetricsBridgeAdapter)?.run {
            // This listener type comes from the metrics API package. It goes to the adapter stored
            // under the MetricsBridgeAdapter key.
            dataTrackingListener = listener
        }
    }

    override fun setEventListener(listener: EventListener?) {
        (findBridgeMapAdapter("EventBridgeAdapter") as? EventBridgeAdapter)?.run {
            // EventBridgeAdapter holds the general EventListener, separate from the
            // feature-specific listeners.
            eventListener = listener
        }
    }

    override fun setKeywordSearchEventListener(listener: KeywordSearchEventListener?) {
        (findBridgeMapAdapter("KeywordSearchBridgeAdapter") as? KeywordSearchBridgeAdapter)?.run {
            keywordSearchEventListener = listener
        }
    }

    override fun setLandingPageEventListener(listener: LandingPageEventListener?) {
        (findBridgeMapAdapter("LandingPageBridgeAdapter") as? LandingPageBridgeAdapter)?.run {
            landingPageEventListener = listener
        }
    }

    override fun setMapEventListener(listener: MapEventListener?) {
        (findBridgeMapAdapter("MapBridgeAdapter") as? MapBridgeAdapter)?.run {
            mapEventListener = listener
        }
    }

    override fun setMenuEventListener(listener: MenuEventListener?) {
        (findBridgeMapAdapter("MenuBridgeAdapter") as? MenuBridgeAdapter)?.run {
            menuEventListener = listener
        }
    }

    override fun setNavigationEventListener(listener: NavigationEventListener?) {
        (findBridgeMapAdapter("NavigationBridgeAdapter") as? NavigationBridgeAdapter)?.run {
            navigationEventListener = listener
        }
    }

    override fun setPoiEventListener(listener: PoiEventListener?) {
        (findBridgeMapAdapter("PoiBridgeAdapter") as? PoiBridgeAdapter)?.run {
            poiEventListener = listener
        }
    }

    /**
     * Not part of BramerelEventHolder and takes no null, so this listener cannot be cleared from
     * here.
     */
    fun setPositioningEventListener(listener: PositioningEventListener) {
        (findBridgeMapAdapter("PositioningBridgeAdapter") as? PositioningBridgeAdapter)?.run {
            // Goes to the PositioningBridgeAdapter entry. This listener type is declared in this
            // package, not in the api.event package.
            positioningEventListener = listener
        }
    }

    override fun setRoutePlanningEventListener(listener: RoutePlanningEventListener?) {
        (findBridgeMapAdapter("RoutePlanningBridgeAdapter") as? RoutePlanningBridgeAdapter)?.run {
            routePlanningEventListener = listener
        }
    }

    override fun setShareEventListener(listener: ShareEventListener?) {
        (findBridgeMapAdapter("ShareLocationBridgeAdapter") as? ShareBridgeAdapter)?.run {
            // The key here is ShareLocationBridgeAdapter, while the cast target is
            // ShareBridgeAdapter. The key must match the bridgeAdapterMap entry, or the listener
            // is never stored.
            shareEventListener = listener
        }
    }

    override fun setToolTipsListener(listener: ToolTipsListener?) {
        (findBridgeMapAdapter("ToolTipsBridgeAdapter") as? ToolTipsBridgeAdapter)?.run {
            // Assigned on the ToolTipsBridgeAdapter instance. A null argument is stored just as it
            // is by the other nullable setters.
            toolTipsListener = listener
        }
    }

    override fun setVenueEventListener(listener: VenueEventListener?) {
        (findBridgeMapAdapter("VenueBridgeAdapter") as? VenueBridgeAdapter)?.run {
            // The last of the interface setters. Like the others, it does nothing if the lookup or
            // the cast fails.
            venueEventListener = listener
        }
    }
}
