package com.bramerel.positioning

import com.google.gson.Gson
import com.google.gson.JsonArray
import okhttp3.ResponseBody
import org.maplibre.geojson.Feature
import org.maplibre.geojson.LineString
import org.maplibre.geojson.MultiLineString
import org.maplibre.geojson.Point
import java.util.concurrent.ConcurrentHashMap

/**
 * Barrier tiles (walls as GeoJSON lines) per tile and floor, with the buildings each tile touches:
 * the sibling of MultiPolygonCache, which holds the restriction tiles. Tiles not used for 60 s are
 * dropped on refresh.
 */
class BarrierTileCache(
    registry: ServiceRegistry,
    counter: ThrottledEventCounter,
    val zoom: Int,
    private val inputs: FusionInputs,
    private val client: NetworkRequestManager
) : LifecycleComponent(BarrierTileCache::class.java.simpleName, registry, counter) {

    val tileCache = ConcurrentHashMap<TileKey, List<Feature>>()
    val tileToToggles = ConcurrentHashMap<TileKey, Set<NamedToggle>>()
    val lastAccess = ConcurrentHashMap<TileKey, Long>()
    private val gson = Gson()

    /**
     * The first barrier of the given tiles that the segment crosses, or null when it crosses none.
     */
    fun buildFeature(pos: LocationFix, segment: LineString, point: Point, vararg tiles: TileKey): Feature? {
        val now = System.currentTimeMillis()
        tiles.forEach { if (tileCache.containsKey(it)) lastAccess[it] = now }
        return tiles.asSequence().flatMap { tileCache[it].orEmpty() }.firstOrNull { feature ->
            lines(feature).any { GeoMath.segmentIntersection(segment, it) != null }
        }
    }

    /**
     * A feature's building_id property names a building the tile touches.
     */
    fun parseResponse(tileKey: TileKey, body: ResponseBody) {
        val features = gson.fromJson(body.string(), JsonArray::class.java)
            ?.map { Feature.fromJson(it.toString()) }.orEmpty().filter { it.geometry() != null }
        tileCache[tileKey] = features
        tileToToggles[tileKey] = features.filter { it.hasProperty("building_id") }
            .map { IndoorBuildingId(it.getStringProperty("building_id")) }.toSet()
        lastAccess[tileKey] = System.currentTimeMillis()
    }

    fun refresh() {
        val now = System.currentTimeMillis()
        lastAccess.filter { (_, ts) -> now - ts > 60 * 1000 }.keys.forEach {
            lastAccess.remove(it)
            tileCache.remove(it)
            tileToToggles.remove(it)
        }
    }

    override fun doStop() {
        tileCache.clear()
        tileToToggles.clear()
        lastAccess.clear()
    }

    private fun lines(feature: Feature): List<LineString> = when (val g = feature.geometry()) {
        is LineString -> listOf(g)
        is MultiLineString -> g.lineStrings()
        else -> emptyList()
    }
}
