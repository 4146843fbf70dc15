/*
 * Keeps the zoom-20 barrier and restriction tile caches, and building gate, level and outline
 * data, in step with where the indoor particles are. Segment updates go through collectTiles,
 * which turns each particle into a 3x3 block of tile keys, then updateCaches, which batches
 * requests for absent tiles and stamps cached ones, then cache refresh and expiry.
 * checkIndoorReady and isBarrierTileReady read the same tile keys back to tell whether every
 * needed tile and building record has arrived. Position updates track the building in
 * currentBuildingId and reload its outline, while buildTileFeature picks which tiles a movement
 * segment spans before asking the barrier cache for a feature.
 */
package com.bramerel.positioning

import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan
import org.maplibre.geojson.Feature
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point

class BarrierTileManager internal constructor(
    scopes: ServiceRegistry,
    val config: PositioningContext,
    counter: ThrottledEventCounter,
    private val client: NetworkRequestManager
) : LifecycleComponent(BarrierTileManager::class.java.simpleName, scopes, counter),
    GeoStateListener, PositioningListener3, PositioningListener, ActionListener,
    PositionProvider, MapLoadListener, ListenerMarker, PositioningListener4 {
    
    /**
     * Copy-on-write, so it can be iterated while another thread changes it.
     */
    internal @JvmField val listeners = CopyOnWriteArrayList<Any>()
    /**
     * Written by updateBuilding and cleared by doStop; null means no building is recorded yet, so
     * the next indoor fix sets it without removing anything.
     */
    @Volatile
    internal var currentBuildingId: NamedToggle? = null
    /**
     * Barrier tiles are fetched at TILE_ZOOM, and buildTileFeature reads the zoom back from this
     * cache rather than from the constant.
     */
    private val barrierCache = BarrierTileCache(scopes, counter, TILE_ZOOM, config.inputs, client)
    internal val restrictionCache = MultiPolygonCache(scopes, counter, TILE_ZOOM, config.source, client)
    private val indoorStateManager = OutlineCache(scopes, counter, config.estimator, config.source, client)
    private val gateCache = TileRequester(scopes, counter, config.estimator, client)
    @JvmField val tileMonitor = RequestDispatcher(scopes, counter, config.estimator, client)
    @JvmField val buildingInfoCache = ConnectorLoader(scopes, counter, config.estimator, client)

    /**
     * Each cache is registered as a dependency of this component and reports its events back to
     * this manager.
     */
    init {
        addDependency(barrierCache, true)
        addDependency(restrictionCache, true)
        addDependency(indoorStateManager, true)
        addDependency(gateCache, true)
        addDependency(buildingInfoCache, true)
        addDependency(tileMonitor, true)

        barrierCache.addEventListener(this)
        restrictionCache.addEventListener(this)
        indoorStateManager.addEventListener(this)
        gateCache.addEventListener(this)
        buildingInfoCache.addEventListener(this)
        tileMonitor.addEventListener(this)
    }

    internal fun buildTileFeature(
        pos: LocationFix,
        fixPoint: Point,
        rawPoint: Point,
        segment: LineString
    ): Feature? {
        // At zoom 20 there are 2^20 = 1048576 tiles per axis; the Web Mercator tile formula maps
        // longitude 0 to x = floor(1048576 * 0.5) = 524288 and latitude 0 to y = 524288, with y
        // growing southward. fixTile is built from rawPoint and rawTile from fixPoint.
        val fixZoom = barrierCache.zoom
        val fixX = floor(2.0.pow(fixZoom.toDouble()) * ((rawPoint.longitude() + 180) / 360)).toInt()
        val fixLatRad = rawPoint.latitude() * Math.PI / 180
        val fixY = floor(
            2.0.pow(fixZoom.toDouble()) * ((1 - ln(1 / cos(fixLatRad) + tan(fixLatRad)) / Math.PI) / 2)
        ).toInt()
        val fixTile = TileKey(fixX, fixY, fixZoom, pos)

        val rawZoom = barrierCache.zoom
        val rawX = floor(2.0.pow(rawZoom.toDouble()) * ((fixPoint.longitude() + 180) / 360)).toInt()
        val rawLatRad = fixPoint.latitude() * Math.PI / 180
        val rawY = floor(
            2.0.pow(rawZoom.toDouble()) * ((1 - ln(1 / cos(rawLatRad) + tan(rawLatRad)) / Math.PI) / 2)
        ).toInt()
        val rawTile = TileKey(rawX, rawY, rawZoom, pos)

        // Both ends lie in one tile, so the feature needs only that tile.
        if (rawTile == fixTile) {
            return barrierCache.buildFeature(pos, segment, rawPoint, fixTile)
        }

        // Only a diagonal move between tiles needs the tile the segment crosses on its way
        val nearTile = if (rawX != fixX && rawY != fixY) {
            val rawTileCorners = listOf(
                Point.fromLngLat(GeoMath.tileLongitude(rawX, rawZoom), GeoMath.tileLatitude(rawY, rawZoom)),
                Point.fromLngLat(GeoMath.tileLongitude(rawX + 1, rawZoom), GeoMath.tileLatitude(rawY, rawZoom)),
                Point.fromLngLat(GeoMath.tileLongitude(rawX + 1, rawZoom), GeoMath.tileLatitude(rawY + 1, rawZoom)),
                Point.fromLngLat(GeoMath.tileLongitude(rawX, rawZoom), GeoMath.tileLatitude(rawY + 1, rawZoom))
            )

            val exits = listOf(
                LineString.fromLngLats(listOf(rawTileCorners[0], rawTileCorners[1])), // top
                LineString.fromLngLats(listOf(rawTileCorners[1], rawTileCorners[2])), // right
                LineString.fromLngLats(listOf(rawTileCorners[2], rawTileCorners[3])), // bottom
                LineString.fromLngLats(listOf(rawTileCorners[3], rawTileCorners[0])), // left
            )

            // The first side, in top, right, bottom, left order, that the segment crosses decides
            // the neighbour; if no side is crossed, nearTile stays null and only the two end tiles
            // are used. Example: rawTile (10,20) and fixTile (11,21) with the segment leaving
            // through the right side gives nearTile (11,20).
            val dir = exits.indexOfFirst { side -> GeoMath.segmentIntersection(segment, side) != null }

            when (dir) {
                // The top neighbour is y - 1 because tile y grows southward.
                0 -> TileKey(rawX, rawY - 1, rawZoom, pos)
                1 -> TileKey(rawX + 1, rawY, rawZoom, pos)
                2 -> TileKey(rawX, rawY + 1, rawZoom, pos)
                3 -> TileKey(rawX - 1, rawY, rawZoom, pos)
                else -> null
            }
        } else {
            null
        }

        // Three tiles are passed when a crossing tile was found, otherwise the two end tiles.
        val feature = if (nearTile != null) {
            barrierCache.buildFeature(pos, segment, rawPoint, rawTile, fixTile, nearTile)
        } else {
            barrierCache.buildFeature(pos, segment, rawPoint, rawTile, fixTile)
        }
        return feature
    }

    /**
     * Requests what locating on the floor needs and the cache lacks: the building's gates, level data
     * and IO outline, and the floor's outline. Each arrival is told to the listeners as a map event.
     */
    fun loadFloorData(floor: LocationFix) {
        buildingInfoCache.requestIfAbsent(floor.position)
        gateCache.loadIfMissing(floor.position)
        indoorStateManager.loadBuilding(floor.position)
        indoorStateManager.loadOutline(floor)
    }

    /**
     * Guarded by the floor's indoor flag; removeBuilding only schedules a level load for the
     * point.
     */
    override fun onDataReceived(data: BluePoint) {
        executeIf(data.floor.isIndoor) { removeBuilding(data, this) } }

    /**
     * Guarded by the fix's indoor flag, so outdoor fixes leave currentBuildingId and the outline
     * request alone.
     */
    override fun onPositionUpdated(pos: LocationFix, weightedLocation: FloorChangeReason) {
        executeIf(pos.isIndoor) { updateBuilding(pos, weightedLocation, this) } }

    /**
     * Casts every event listener to MapListener, so each registered listener must implement it or
     * the cast throws ClassCastException.
     */
    fun notifyListeners(kind: ErrorKind) = eventListeners.forEach { listener ->
        (listener as MapListener).onError(kind)
    }

    /**
     * Each id is invalidated in the sets-by-floor cache of buildingInfoCache and in the level
     * cache of gateCache.
     */
    fun removeTiles(tiles: ArrayList<NamedToggle>)
        = execute { removeTilesInternal(tiles, this) }

    /**
     * Nothing is updated while the sampler is in PF_RECOVERY.
     */
    override fun onSegmentsUpdated(
        segments: LinkedHashMap<ResultState, Set<ParticleView>>,
        segmentsSummary: ParticlesSummary?
    ) { executeIf(config.sampler.currentEnvironment != FloorChangeState.PF_RECOVERY) { applyTiles(this, segments) } }

    override fun doStart() { }

    /**
     * With currentBuildingId reset, the next indoor fix counts as a new building with no previous
     * one to remove.
     */
    override fun doStop() {
        currentBuildingId = null
        listeners.clear()
    }

    /**
     * A tile that no barrier response has linked to buildings is not ready. One linked building is
     * ready without further checks; with several, each one needs both floor sets and level data,
     * and an empty set falls to else and counts as ready. Example: a tile linked to A and B where
     * B lacks level data returns false and logs B.
     */
    fun isBarrierTileReady(tileKey: TileKey): Boolean {
        val connectedBuildings = barrierCache.tileToToggles[tileKey] ?: run {
            AppLogger.logDebug(
                "barrierTileCacheExists $tileKey not exists, cache: ${ barrierCache.tileCache[tileKey] != null }",
                name
            )
            return false
        }
        return when {
            connectedBuildings.size == 1 -> true
            connectedBuildings.isNotEmpty() -> !connectedBuildings.any { buildingId ->
                val gatesExists = config.estimator.setsByFloor.asMap().containsKey(buildingId)
                val buildingInfoExists = config.estimator.levelCache.asMap().containsKey(buildingId)
                (!gatesExists || !buildingInfoExists).also { unready ->
                    if (unready) {
                        AppLogger.logDebug(
                            "barrierTileCacheExists $tileKey exists, but buildingId: $buildingId not ready, gatesExists: $gatesExists, buildingInfoExists: $buildingInfoExists",
                            name
                        )
                    }
                }
            }
            else -> true
        }
    }

    /**
     * No indoor segments means nothing to wait for. Otherwise every barrier tile from collectTiles
     * must pass isBarrierTileReady and every restriction tile must already have a polygon entry.
     */
    fun checkIndoorReady(partitioned: Map<ResultState, Collection<ParticleView>>): Boolean {
        val indoorSegments = partitioned[ResultState.INDOOR]

        if (indoorSegments.isNullOrEmpty()) return true

        val (tileKeySet, indoorTileSet) = collectTiles(partitioned)

        val unreadyBarrierTileKeys = tileKeySet.filterNot { isBarrierTileReady(it) }.toSet()
        val indoorStateNotReady =
            indoorTileSet.filter { restrictionCache.polygonCache[it] == null }.toSet()

        val ready = unreadyBarrierTileKeys.isEmpty() && indoorStateNotReady.isEmpty()
        if (!ready) {
            AppLogger.logDebug(checkNotReadyMessage(unreadyBarrierTileKeys, indoorStateNotReady), name)
        }
        return ready
    }

    /**
     * Only INDOOR particles outside the IO transit area contribute. Each gives the 3x3 block of
     * zoom-20 tiles around it, keyed by its floorId and paired with its isRestrictionChecked flag,
     * and distinct works on these pairs. Example: a particle in tile (524288, 524288) yields x and
     * y from 524287 to 524289, nine keys. A tile reached by both flagged and unflagged particles
     * appears twice in the first list.
     */
    internal fun collectTiles(
        partitioned: Map<ResultState, Collection<ParticleView>>
    ): Pair<List<TileKey>, List<TileKey>> {
        val tiles = partitioned[ResultState.INDOOR]
        if (tiles.isNullOrEmpty()) {
            return emptyList<TileKey>() to emptyList<TileKey>()
        }

        val outOfRangeLatest = tiles.firstOrNull { it.isInIoTransitArea }?.let {
            config.estimator.latestById[it.floorId.position]
        }

        val filtered = tiles.filter { !it.isInIoTransitArea }

        // Collect unique TileKeys from all points using neighbor checks.
        val validTiles = filtered
            .flatMap { p ->
                val point = p.currentPoint
                val level = p.floorId

                // Convert point to tile coordinates once
                val zLocal = TILE_ZOOM
                val px = floor(2.0.pow(zLocal.toDouble()) * ((point.longitude() + 180) / 360)).toInt()
                val latRad = point.latitude() * Math.PI / 180
                val py = floor(
                    2.0.pow(zLocal.toDouble()) * ((1 - ln(1 / cos(latRad) + tan(latRad)) / Math.PI) / 2)
                ).toInt()

                // Generate 3x3 neighborhood
                val neighbors = buildList {
                    for (dx in -1..1) for (dy in -1..1) {
                        add(TileKey(px + dx, py + dy, zLocal, level))
                    }
                }

                // Pair tile with breakage flag
                neighbors.map { tile -> tile to p.isRestrictionChecked }
            }
            .distinct()

        val map = validTiles.map { it.first }
        val indoorTiles = validTiles
            // Keep only tiles that come from points without the breakage flag
            .filterNot { it.second }
            .map { it.first }

        map.size
        indoorTiles.size
        return map to indoorTiles
    }

    /**
     * Absent tiles of each kind go out as one batched request, and tiles already cached get their
     * access time set to now. Restriction tiles are checked against polygonCache, the map
     * checkIndoorReady also reads.
     */
    fun updateCaches(partitioned: Map<ResultState, Set<ParticleView>>) {
        val (tileKeySet, indoorTileSet) = collectTiles(partitioned)

        if (tileKeySet.isNotEmpty()) {
            val (missingTiles, cachedTiles) = tileKeySet.partition { !barrierCache.tileCache.containsKey(it) }
            if (missingTiles.isNotEmpty()) {
                client.requestBarrierTiles(ArrayList(
                    missingTiles.map { tile -> tile to BarrierTileRequest(barrierCache, tile, barrierCache.name) })
                )
            }
            if (cachedTiles.isNotEmpty()) {
                for (tile in cachedTiles) {
                    barrierCache.lastAccess[tile] = System.currentTimeMillis()
                }
            }
        }
        if (indoorTileSet.isNotEmpty()) {
            val (missingTiles, cachedTiles) = indoorTileSet.partition { !restrictionCache.polygonCache.containsKey(it) }
            if (missingTiles.isNotEmpty()) {
                client.requestRestrictionTiles(ArrayList(
                    missingTiles.map { tile -> tile to RestrictionTileRequest(restrictionCache, tile, restrictionCache.name) })
                )
            }
            if (cachedTiles.isNotEmpty()) {
                for (tile in cachedTiles) {
                    restrictionCache.cacheTimestamps[tile] = System.currentTimeMillis()
                }
            }
        }
    }

    companion object {
        /**
         * Evaluates to 20; passed to barrierCache and restrictionCache and used by collectTiles.
         */
        val TILE_ZOOM = floor(20.0).toInt()

        /**
         * checkIndoorReady passes the unready barrier tiles first and the restriction tiles
         * without polygons second, matching the two printed lines.
         */
        fun checkNotReadyMessage(restrictionTileNotReady: Set<TileKey>, connectionTileNotReady: Set<TileKey>): String {
            return """
            Barrier Tiles ${if (restrictionTileNotReady.isEmpty()) "Ready✅" else "Not Ready❌: $restrictionTileNotReady"},
            Restriction Tiles: ${if (connectionTileNotReady.isEmpty()) "Ready✅" else "Not Ready❌: $connectionTileNotReady"}
        """.trimIndent()
        }

        private fun removeTilesInternal(tiles: List<NamedToggle>, manager: BarrierTileManager) {
            tiles.forEach { tile  ->
                manager.buildingInfoCache.cache.setsByFloor.invalidate(tile)
                manager.gateCache.cache.levelCache.invalidate(tile)
            }
        }

        /**
         * Only a change of building removes the previous building's latest entry and rebroadcasts
         * shapes; the outline for pos is requested on every indoor fix, changed or not.
         */
        private fun updateBuilding(
            pos: LocationFix,
            weightedLocation: FloorChangeReason,
            manager: BarrierTileManager
        ) {
            val bestBuilding = pos.position

            if (bestBuilding != manager.currentBuildingId) {
                val old = manager.currentBuildingId
                manager.currentBuildingId = bestBuilding

                // Check if some other buildings was already in use when we go there.
                if (old != null) {
                    manager.indoorStateManager.store.removeLatest(old)
                    manager.indoorStateManager.broadcastShapes()
                }
            }

            manager.indoorStateManager.loadOutline(pos)
        }

        private fun applyTiles(manager: BarrierTileManager, segments: Map<ResultState, Set<ParticleView>>) {
            // updateCaches runs first, so access timestamps for tiles in use are written before
            // refresh and evictExpired run.
            manager.updateCaches(segments)
            manager.barrierCache.refresh()
            manager.restrictionCache.evictExpired()
        }

        private fun removeBuilding(data: BluePoint, manager: BarrierTileManager) {
            manager.indoorStateManager.scheduleLevelLoad(data)
        }
    }
}
