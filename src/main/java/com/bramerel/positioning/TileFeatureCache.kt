/*
 * Caches map features per tile, downloaded as JSON arrays, and answers whether a movement line
 * crosses a cached feature. handleResponse tags each feature with the tile's indoor floor id and
 * passes gate targets to listeners as found buildings. It drops outline, entrance, gate and
 * fare-gate features, stores the rest with a timestamp and publishes an immutable snapshot.
 * findFeature searches the given tiles in order and falls back to the estimator's building outline
 * only when none of them is loaded. evictExpired drops tiles older than a minute.
 */
package com.bramerel.positioning

import com.google.common.collect.ImmutableMap
import com.google.gson.Gson
import com.google.gson.JsonArray
import java.util.Optional
import java.util.concurrent.ConcurrentHashMap
import okhttp3.ResponseBody
import org.maplibre.geojson.Feature
import org.maplibre.geojson.LineString
import org.maplibre.geojson.MultiLineString
import org.maplibre.geojson.Point
import org.maplibre.geojson.Polygon

class TileFeatureCache(
    scopes: ServiceRegistry,
    counter: ThrottledEventCounter,
    private val capacity: Int,
    private val fusionInputs: FusionInputs,
    private val networkManager: NetworkRequestManager
) : LifecycleComponent(TileFeatureCache::class.java.simpleName, scopes, counter) {
    /**
     * The three maps share keys: store writes all three, while evictExpired and doStop remove from
     * all three.
     */
    private val featuresByTile = ConcurrentHashMap<TileKey, Set<Feature>>()
    private val floorsByTile = ConcurrentHashMap<TileKey, Set<FloorId>>()
    private val updatedAt = ConcurrentHashMap<TileKey, Long>()
    private val gson = Gson()

    fun findFeature(fix: LocationFix, line: LineString, point: Point, vararg tiles: TileKey): Feature? {
        // Set once any requested tile is cached, even an empty one, which turns off the outline
        // fallback.
        var searched = false

        for (tile in tiles) {
            val features = featuresByTile[tile]
            if (features != null) {
                val match = findMatch(line, features)
                if (match.isPresent) {
                    return match.get()
                }
                searched = true
            }
        }

        // Fall back to the cached outline only when none of the tiles has been loaded
        if (!searched) {
            val outlines = fusionInputs.estimator.cache.getIfPresent(fix.position)
            val outline = outlines?.get(fix)
            // The outline counts as a hit only when point lies outside it; a point inside it
            // yields null.
            if (outline != null && !GeoMath.isPointInPolygon(point, outline.shape)) {
                return Feature.fromGeometry(outline.shape)
            }
        }

        return null
    }

    private fun findMatch(line: LineString, features: Set<Feature>): Optional<Feature> {
        if (features.isNotEmpty()) {
            return features.stream().filter { feature -> matchesLine(line, feature) }
                .findFirst()
        }
        return Optional.empty()
    }

    /**
     * A feature matches when line intersects its geometry. Each part of a MultiLineString is
     * tried, a Polygon is tested through its line from featureLine, and any other geometry never
     * matches.
     */
    private fun matchesLine(line: LineString, feature: Feature): Boolean {
        val geometry = feature.geometry()
        if (geometry is LineString) {
            return GeoMath.segmentIntersection(line, geometry) != null
        }
        if (geometry is MultiLineString) {
            for (candidate in geometry.lineStrings()) {
                if (GeoMath.segmentIntersection(line, candidate) != null) {
                    return true
                }
            }
            return false
        }
        if (geometry is Polygon) {
            return GeoMath.segmentIntersection(line, GeoMath.featureLine(feature)) != null
        }
        feature.toString()
        return false
    }

    fun handleResponse(tile: TileKey, body: ResponseBody) {
        tile.toString()
        body.toString()

        val array = gson.fromJson(body.string(), JsonArray::class.java)
        // A null parse result still stores an empty tile, so the tile counts as loaded.
        if (array != null) {
            val features = ArrayList<Feature>()
            for (element in array) {
                val feature = Feature.fromJson(element.toString())
                val key = "positioning_floor_id_property_key"
                val floorId = tile.floorId

                // A tile whose floor is not indoor gets an empty string for this property.
                feature.addStringProperty(
                    key,
                    if (floorId is IndoorFloorId) floorId.floorId else ""
                )
                features.add(feature)
            }

            val buildings = ArrayList<IndoorBuildingId>()

            // collectBuilding collects gate target buildings as a side effect and also decides
            // which features are kept.
            val filtered = features.filter { feature ->
                this.collectBuilding(buildings, feature)
            }

            if (filtered.isNotEmpty()) {
                // The stored floors are the found buildings plus the tile's own position. With no
                // kept features, only the tile's position is stored, even when gates named
                // buildings.
                store(tile, filtered.toSet(), buildings.toSet() + tile.floorId.position)
            } else {
                store(tile, emptySet(), setOf(tile.floorId.position))
            }

            if (buildings.isNotEmpty()) {
                for (listener in this.eventListeners) {
                    listener.onBuildingsFound(buildings)
                }
            }
        } else {
            store(tile, emptySet(), setOf(tile.floorId.position))
        }

        // Request-finished callbacks fire for every response, parsed or not, before the snapshot
        // is published.
        for (listener in this.eventListeners) {
            for (callback in listener.eventListeners) {
                callback.onRequestFinished(tile)
            }
        }
        this.publish()
    }

    private fun collectBuilding(buildings: MutableList<IndoorBuildingId>, feature: Feature): Boolean {
        val type = feature.getStringProperty("type")
        val isOutline = "outline" == type
        val isEntrance = "entrance" == type
        val isGate = "gate" == type
        if (isGate) {
            val value = feature.getStringProperty("to_building_id")
            val building = value?.takeIf(String::isNotBlank)
            if (building != null) {
                buildings.add(IndoorBuildingId(building))
            }
        }
        val isFareGate = "fare_gate" == type
        return !isOutline && !isFareGate && !isEntrance && !isGate
    }

    private fun store(tile: TileKey, features: Set<Feature>, floors: Set<FloorId>) {
        featuresByTile[tile] = features
        updatedAt[tile] = System.currentTimeMillis()
        floorsByTile[tile] = floors
        tile.toString()
        floors.toString()
    }

    fun evictExpired() {
        val now = System.currentTimeMillis()
        // Entries older than one minute expire
        val expired = this.updatedAt
            .filter { entry -> now - entry.value > 60000L }
            .keys

        // The test is strict: a tile updated at 1000 ms is kept at 61000 ms, where the difference
        // is exactly 60000, and is evicted at 61001.
        expired.forEach { tile ->
            this.updatedAt.remove(tile)
            this.featuresByTile.remove(tile)
            this.floorsByTile.remove(tile)
            tile.toString()
        }

        // Listeners are notified only when at least one tile was evicted.
        if (expired.isNotEmpty()) {
            this.publish()
        }
    }

    private fun publish() {
        // Listeners receive an immutable copy of the map, so later store or evict calls do not
        // change a snapshot already delivered.
        val snapshot = ImmutableMap.copyOf(this.featuresByTile)
        for (listener in this.eventListeners) {
            for (callback in listener.eventListeners) {
                callback.onDataChanged(snapshot)
            }
        }
    }

    override fun doStop() {
        this.updatedAt.clear()
        this.featuresByTile.clear()
        this.floorsByTile.clear()
    }

    override fun doStart() {
        TilesParams.init()
    }
}
