/*
 * Loads building and floor outlines on demand for the area around a location, stores them in a
 * shared PositioningCache, and relays results to listeners. scheduleLevelLoad turns a location
 * into a map tile at the configured zoom and, for a tile not yet cached, asks the loader for the
 * building ids in its bounding box. loadBuilding and loadOutline request single outlines only when
 * the store lacks them. Results reach MapListener callbacks through each registered
 * BarrierTileManager. The tile cache keeps at most four tiles, and a size eviction removes
 * buildings that no remaining tile lists. params must be set by initTaskProcessor before any task
 * reads it.
 */
package com.bramerel.positioning

import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.google.common.cache.RemovalCause
import com.google.common.cache.RemovalNotification
import org.maplibre.geojson.MultiPolygon
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan

class OutlineCache(
    scope: ServiceRegistry,
    counter: ThrottledEventCounter,
    val store: PositioningCache,
    private val parent: PositioningManager,
    private val loader: NetworkRequestManager
) : LifecycleComponent(OutlineCache::class.java.simpleName, scope, counter) {

    // cache used to keep track of which level tiles have been queried before
    @JvmField val cache: Cache<SearchTile, List<NamedToggle>> = CacheBuilder.newBuilder()
        .maximumSize(4)
        .removalListener<SearchTile, List<NamedToggle>> {
            onEvicted(it)
        }
        .build()

    /**
     * Assigned in initTaskProcessor and read inside execute tasks. It must be set before doStart
     * or scheduleLevelLoad runs.
     */
    @Volatile
    private lateinit var params: TilesParams

    override fun initTaskProcessor() {
        super.initTaskProcessor()
        params = parent.barometerReader
    }

    override fun doStop() {
        cache.invalidateAll()
    }

    override fun doStart() {
        TilesParams.init()
    }

    // buildings of an evicted tile are dropped unless another cached tile still references them
    private fun onEvicted(notification: RemovalNotification<SearchTile, List<NamedToggle>>) {
        // Only size evictions drop buildings. invalidateAll in doStop reports EXPLICIT, so the
        // store is left untouched.
        if (notification.cause == RemovalCause.SIZE) {
            val removed = notification.value
            if (removed != null) {
                // For example, if tiles A and B both list building 7, evicting A keeps 7 in the
                // store because B still lists it, while a building listed only by A is removed.
                val toRemove = removed.filterNot { id ->
                    cache.asMap().values.any { it.contains(id) }
                }
                toRemove.forEach {
                    store.removeLatest(it)
                }
            }
        }
    }

    /**
     * Uses the standard Web Mercator tile scheme, where 2^z tiles span each axis. For example, at
     * z=16 there are 65536 tiles, and longitude 0, latitude 0 maps to x=32768, y=32768.
     */
    fun scheduleLevelLoad(location: BluePoint) = execute {
        val x = location.longitude
        val y = location.latitude
        val z = params.zoomLevel
        val digits = 2.0.pow(z)

        val xTile = floor((x + 180.0) / 360.0 * digits).toInt()
        val yTile = floor((1 - ln(tan(y * Math.PI / 180) + 1 / cos(y * Math.PI / 180)) /
                Math.PI) / 2 * digits).toInt()

        val searchTile = SearchTile(xTile, yTile, z)
        // Nothing is put into the cache here, so the tile only counts as seen once an entry for it
        // is inserted elsewhere.
        if (!cache.asMap().containsKey(searchTile)) {
            loader.requestByName(searchTile.toBoundingBox(), BuildingIdsCallback(this, searchTile, name))
        }
    }

    fun loadBuilding(toggle: NamedToggle) {
        if (!store.latestById.containsKey(toggle)) {
            loader.requestIoOutline(
                toggle,
                OutlineCallback(this, toggle, name)
            )
        }
    }

    fun loadOutline(location: LocationFix) {
        val levelMap = store.pendingCache.getIfPresent(location.position)
        // A null map for the position and a map without this location both lead to a request.
        if (levelMap?.containsKey(location) != true) {
            loader.requestFloorInfo(
                location,
                GeometryResponseCallback(this, {
                    val outline = FloorOutline(location, MultiPolygon.fromJson(it.toJson()))
                    store.cacheEntry(outline)
                    for (listener in eventListeners) {
                        // The casts are unchecked, so every listener must be a BarrierTileManager
                        // whose listeners are MapListeners, or a ClassCastException is thrown.
                        for (callback in (listener as BarrierTileManager).eventListeners) {
                            (callback as MapListener).onRouteUpdated(outline)
                        }
                    }
                    broadcastShapes()
                }, name))
        }
    }

    fun broadcastShapes() {
        // Flattens every per-position map in the pending cache into one set, so a location held
        // under two positions is reported once.
        val allLocations = store.pendingCache.asMap().values.flatMap {
            it.values
        }.toSet()
        for (listener in eventListeners) {
            for (callback in (listener as BarrierTileManager).eventListeners) {
                (callback as MapListener).onSetReady(allLocations)
            }
        }
    }

    fun onOutlineLoaded(outline: IoOutline) {
        for (listener in eventListeners) {
            for (callback in (listener as BarrierTileManager).eventListeners) {
                (callback as MapListener).onOutlineLoaded()
            }
        }
        // The snapshot is taken after every listener has received onOutlineLoaded.
        val outlines = store.latestById.values.toSet()
        for (listener in eventListeners) {
            for (callback in (listener as BarrierTileManager).eventListeners) {
                (callback as MapListener).onSetChanged(outlines)
            }
        }
    }

    /**
     * Errors go through each manager's notifyListeners rather than straight to the MapListener
     * callbacks.
     */
    fun onError(errorKind: ErrorKind) {
        for (listener in eventListeners) {
            (listener as BarrierTileManager).notifyListeners(errorKind)
        }
    }
}
