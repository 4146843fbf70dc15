/*
 * Loads gates and per-type connectors for a toggle through the network request manager, skips
 * requests the cache can already answer, and turns cached data into GeoJSON features. Responses go
 * to DataResponseHandler or ResponseParser, which are built with this loader.
 * publishCachedFeatures waits until every ConnectorType is cached, then builds one
 * FeatureCollection of connector and gate points. Results and errors reach map code through two
 * listener levels: each listener of this loader is cast to BarrierTileManager, and each of that
 * manager's listeners to MapListener.
 */
package com.bramerel.positioning

import com.google.common.collect.ImmutableSet
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection

class ConnectorLoader(
    registry: ServiceRegistry,
    counter: ThrottledEventCounter,
    @JvmField val cache: PositioningCache,
    private val scheduler: NetworkRequestManager
) : LifecycleComponent(ConnectorLoader::class.java.simpleName, registry, counter) {
    @JvmField val emptyResponseMessage = "response body empty"

    fun requestIfAbsent(toggle: NamedToggle) {
        // A key in setsByFloor means gates for this toggle are already stored, so no request is
        // made.
        if (cache.setsByFloor.asMap().containsKey(toggle)) {
            toggle.toString()
            return
        }
        scheduler.requestGates(
            toggle,
            DataResponseHandler(this, toggle, name)
        )
    }

    fun publishCachedFeatures(toggle: NamedToggle) {
        // Nothing is published without cached gates for the toggle, even if all connector routes
        // are present.
        if (!cache.setsByFloor.asMap().containsKey(toggle)) return

        // Publish only once every connector type has been loaded for this toggle
        for (t in ConnectorType.entries.toTypedArray()) {
            if (!cache.containsRoute(toggle, t)) {
                return
            }
        }

        toggle.toString()
        val routeFeatures = toFeatures(cache.getRoutesOf(toggle))
        // A disabled toggle contributes no gate features; a null from getIfPresent becomes an
        // empty list in toBearingFeatures.
        val gates = if (toggle.isEnabled) cache.setsByFloor.getIfPresent(toggle) else ImmutableSet.of()
        val bearingFeatures = toBearingFeatures(gates)
        val collection = FeatureCollection.fromFeatures(routeFeatures + bearingFeatures)

        for (listener in eventListeners) {

            for (listener1 in (listener as BarrierTileManager).eventListeners) {
                (listener1 as MapListener).onFeaturesLoaded(collection)
            }
        }
    }

    fun requestForProvider(toggle: NamedToggle, connectorType: ConnectorType) {
        // Each connector type is requested separately, and only when the cache holds no route for
        // this toggle and type.
        if (cache.containsRoute(toggle, connectorType)) {
            connectorType.toString()
            toggle.toString()
            return
        }
        scheduler.requestConnector(
            toggle,
            connectorType,
            ResponseParser(this, toggle, connectorType, name)
        )
    }

    companion object {
        /**
         * Passes the error to notifyListeners of each BarrierTileManager listening on the loader.
         */
        @JvmStatic fun notifyListeners(loader: ConnectorLoader, error: ErrorKind) {
            for (listener in loader.eventListeners) {
                (listener as BarrierTileManager).notifyListeners(error)
            }
        }

        private fun hasBearing(connector: Connector): Boolean {
            return connector.bearing != null
        }

        private fun toVerticalConnectorFeature(connector: Connector): Feature {
            val feature = Feature.fromGeometry(connector.location)
            feature.addStringProperty("positioning_floor_id_property_key", connector.floor.floorId)
            feature.addStringProperty("physical_connector_v_direction", "${connector.direction}")
            // The non-null assertion relies on toFeatures keeping only connectors whose bearing is
            // set.
            feature.addNumberProperty("physical_connector_bearing", connector.bearing!!)
            return feature
        }

        /**
         * Gate features carry the floor id and bearing but no direction property, unlike connector
         * features.
         */
        private fun toFeature(gate: Gate): Feature {
            val feature = Feature.fromGeometry(gate.center)
            feature.addStringProperty("positioning_floor_id_property_key", gate.floorId.floorId)
            feature.addNumberProperty("physical_connector_bearing", gate.bearing)
            return feature
        }

        /**
         * A null set yields an empty list, and connectors without a bearing are dropped: three
         * connectors with one null bearing give two features.
         */
        fun toFeatures(set: Set<Connector>?): List<Feature> {
            return set?.filter(::hasBearing)?.map(::toVerticalConnectorFeature) ?: emptyList()
        }

        fun toBearingFeatures(set: Set<Gate>?): List<Feature> {
            return set?.map(::toFeature) ?: emptyList()
        }
    }
}
