/*
 * Routes messages posted from the page to a bridge adapter. onReceive accepts only key-value map
 * messages and matches their type string against sixteen fixed channel names. For the matching
 * channel it looks up an adapter by a fixed name in the map given at construction and passes it
 * the whole message. Messages of other kinds, unknown types, and channels whose adapter is absent
 * from the map are all dropped without any error.
 */
package com.bramerel.dropin.uicore.js

import com.bramerel.dropin.uicore.js.adapter.BridgeMapAdapter

/**
 * Bramerel JS event receiver.
 *
 * This class defines a specific message handling programme for each channel.
 */
internal class JsEventFilter(private val bridgeAdapterMap: Map<String, BridgeMapAdapter>) :
    JsEventReceiver {

  override fun onReceive(message: JsMessage) {
    // Any JsMessage that is not a KVMap is discarded before its type is read.
    if (message !is JsMessage.KVMap) {
      return
    }
    // Matching is exact and case-sensitive, and the map keys must be spelled as below: for
    // example, type bramerel.uisdk.poi goes to the entry keyed PoiBridgeAdapter. If the map lacks
    // that key, the message is lost.
    when (message.type) {
      "bramerel.uisdk.map" -> {
        // Map page interaction
        val bridgeAdapter = findBridgeAdapter("MapBridgeAdapter")
        bridgeAdapter?.handleJsMessage(message)
      }

      "bramerel.uisdk.context" -> {
        // Share context data
        val bridgeAdapter = findBridgeAdapter("ContextBridgeAdapter")
        bridgeAdapter?.handleJsMessage(message)
      }

      "bramerel.uisdk.route_planning" -> {
        // Route planning page interaction
        val bridgeAdapter = findBridgeAdapter("RoutePlanningBridgeAdapter")
        bridgeAdapter?.handleJsMessage(message)
      }

      "bramerel.uisdk.navigation" -> {
        // Navigation page ui operation
        val bridgeAdapter = findBridgeAdapter("NavigationBridgeAdapter")
        bridgeAdapter?.handleJsMessage(message)
      }

      "bramerel.uisdk.landing_page" -> {
        // Landing page page interaction
        val bridgeAdapter = findBridgeAdapter("LandingPageBridgeAdapter")
        bridgeAdapter?.handleJsMessage(message)
      }

      "bramerel.uisdk.share" -> {
        // The share channel maps to ShareLocationBridgeAdapter, whose key does not follow the
        // channel name.
        val bridgeAdapter = findBridgeAdapter("ShareLocationBridgeAdapter")
        bridgeAdapter?.handleJsMessage(message)
      }

      "bramerel.uisdk.metrics" -> {
        val bridgeAdapter = findBridgeAdapter("MetricsBridgeAdapter")
        bridgeAdapter?.handleJsMessage(message)
      }

      "bramerel.uisdk.event" -> {
        val bridgeAdapter = findBridgeAdapter("EventBridgeAdapter")
        bridgeAdapter?.handleJsMessage(message)
      }

      "bramerel.uisdk.building" -> {
        val bridgeAdapter = findBridgeAdapter("BuildingBridgeAdapter")
        bridgeAdapter?.handleJsMessage(message)
      }

      "bramerel.uisdk.venue" -> {
        val bridgeAdapter = findBridgeAdapter("VenueBridgeAdapter")
        bridgeAdapter?.handleJsMessage(message)
      }

      "bramerel.uisdk.toolTips" -> {
        // Note the camel-case channel name toolTips; a type spelled tooltips falls through to the
        // silent else branch.
        val bridgeAdapter = findBridgeAdapter("ToolTipsBridgeAdapter")
        bridgeAdapter?.handleJsMessage(message)
      }

      "bramerel.uisdk.poi" -> {
        val bridgeAdapter = findBridgeAdapter("PoiBridgeAdapter")
        bridgeAdapter?.handleJsMessage(message)
      }

      "bramerel.uisdk.keyword_search" -> {
        val bridgeAdapter = findBridgeAdapter("KeywordSearchBridgeAdapter")
        bridgeAdapter?.handleJsMessage(message)
      }

      "bramerel.uisdk.category_search" -> {
        val bridgeAdapter = findBridgeAdapter("CategorySearchBridgeAdapter")
        bridgeAdapter?.handleJsMessage(message)
      }

      "bramerel.uisdk.positioning" -> {
        val bridgeAdapter = findBridgeAdapter("PositioningBridgeAdapter")
        bridgeAdapter?.handleJsMessage(message)
      }

      "bramerel.uisdk.menu" -> {
        val bridgeAdapter = findBridgeAdapter("MenuBridgeAdapter")
        bridgeAdapter?.handleJsMessage(message)
      }

      else -> Unit
    }
  }

  /**
   * A plain map lookup that returns null for a name that was never registered, which every caller
   * above treats as nothing to do.
   */
  private fun findBridgeAdapter(bridgeName: String): BridgeMapAdapter? {
    return bridgeAdapterMap[bridgeName]
  }
}
