/*
 * Keeps per-tile, per-floor multipolygons fetched over the network and tests particle positions
 * against them. parseResponse stores a parsed body under its TileKey with a timestamp,
 * evictExpired drops entries older than a minute, and doStop clears the polygons. Each of these
 * changes pushes the present polygons to map listeners through two listener levels. An empty
 * Optional marks a tile that was loaded without features, and checkContainment treats it like a
 * tile not yet loaded.
 */
package com.bramerel.positioning

import com.google.gson.Gson
import com.google.gson.JsonArray
import okhttp3.ResponseBody
import org.maplibre.geojson.Feature
import org.maplibre.geojson.MultiPolygon
import org.maplibre.geojson.Polygon
import java.util.Optional
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan

class MultiPolygonCache(
    registry: ServiceRegistry,
    counter: ThrottledEventCounter,
    private val zoomLevel: Int,
    private val settings: PositioningManager,
    private val scheduler: NetworkRequestManager
) : LifecycleComponent(MultiPolygonCache::class.java.simpleName, registry, counter) {

    /**
     * A missing key means never loaded or evicted; Optional.empty means loaded with no features.
     */
    val polygonCache = ConcurrentHashMap<TileKey, Optional<MultiPolygon>>()
    val cacheTimestamps = ConcurrentHashMap<TileKey, Long>()
    private val gson = Gson()
    fun checkContainment(particle: ParticleView): Containment {
        val point = particle.currentPoint
        val floorId = particle.floorId

        val z = zoomLevel
        // Web Mercator tile coordinates of the point at the configured zoom level
        val x = floor(2.0.pow(z) * ((point.longitude() + 180.0) / 360)).toInt()
        val y = floor(
            2.0.pow(z) * (1.0 - ln(tan(point.latitude() * PI / 180.0) + 1.0 / cos(point.latitude() * PI / 180.0)) / PI) / 2
        ).toInt()
        val tileKey = TileKey(x, y, z, floorId)
        val polyOpt = polygonCache[tileKey]


        // No entry and an empty entry both yield NOT_READY, so a particle over a tile without
        // polygons is never reported OUTSIDE.
        return if (polyOpt != null && polyOpt.isPresent) {
            if (GeoMath.isPointInMultiPolygon(particle.currentPoint, polyOpt.get())) Containment.INSIDE else Containment.OUTSIDE
        } else Containment.NOT_READY
    }

    fun parseResponse(tileKey: TileKey, body: ResponseBody) {
        // body.string() reads the whole response; if Gson returns null, the tile is stored as
        // empty.
        val jsonArray = gson.fromJson(body.string(), JsonArray::class.java)
        val features = mutableListOf<Feature>()
        if (jsonArray != null) {
            for (element in jsonArray) {
                features.add(Feature.fromJson(element.toString()))
            }
        }
        if (!features.isEmpty()) {
            // Features without geometry are dropped, and each kept geometry is re-parsed as a
            // Polygon.
            val filtered = features.filter(Companion::hasGeometry)
            polygonCache.put(
                tileKey, Optional.of<MultiPolygon>(
                    MultiPolygon.fromPolygons(
                        filtered.map(
                            Companion::toPolygon
                        )
                    )
                )
            )
            cacheTimestamps.put(tileKey, System.currentTimeMillis())
        } else {

            polygonCache.put(tileKey, Optional.empty<MultiPolygon>())
            cacheTimestamps.put(tileKey, System.currentTimeMillis())
        }
        // Each MapListener first gets the tile key via onRequestStarted, then the full polygon map
        // via notifyCacheUpdated.
        for (listener in eventListeners) {
            for (listener1 in (listener as BarrierTileManager).eventListeners) {
                (listener1 as MapListener).onRequestStarted(tileKey)
            }
        }
        notifyCacheUpdated()
    }

    override fun doStop() {
        // Only polygons are cleared; cacheTimestamps keeps its entries until evictExpired removes
        // them.
        polygonCache.clear()
        notifyCacheUpdated()
    }

    fun evictExpired() {
        val now = System.currentTimeMillis()
        // Entries older than 60 000 ms expire: stored at t = 0, an entry is removed by a call at t
        // = 60 001 but kept at t = 60 000.
        val expired = cacheTimestamps.filter { (_, ts) ->
            now - ts > 60 * 1000
        }
        for (tileKey in expired.keys) {
            cacheTimestamps.remove(tileKey)
            polygonCache.remove(tileKey)
            tileKey.toString()
        }
        // Listeners hear nothing when no entry expired.
        if (expired.isNotEmpty()) {
            notifyCacheUpdated()
        }
    }

    private fun notifyCacheUpdated() {
        // Listeners receive only tiles with polygons; empty markers are left out.
        val filteredPolygonCache =
            polygonCache.filter { (_, value) -> value.isPresent }.mapValues { (_, value) -> value.get() }
        for (listener in eventListeners) {
            for (listener1 in (listener as BarrierTileManager).eventListeners) {
                (listener1 as MapListener).onMapChanged(filteredPolygonCache)
            }
        }
    }

    companion object {
        private fun toPolygon(feature: Feature): Polygon {
            val json = feature.geometry()!!
            return Polygon.fromJson(json.toJson())
        }

        fun hasGeometry(feature: Feature): Boolean {
            return feature.geometry() != null
        }
    }
}
