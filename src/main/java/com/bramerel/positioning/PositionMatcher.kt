/*
 * Decides whether a location update near floor connectors is passed on, stopped, or turned into a
 * floor change. onEventWithSource stores the blue point and bearing reading, and onPoint moves
 * that point. onEvent then runs matchPosition on the executor, which filters the floor's
 * connectors by distance, allowed movement and bearing window, applies gating, and keeps those
 * tagged with the fix source. dispatchCandidates reports the outcome to every listener, cast to
 * SensorListener2. Failures reach listeners as onStarted, through notifyFailure.
 */
package com.bramerel.positioning

import com.google.common.collect.ImmutableList
import com.google.common.collect.Range
import org.maplibre.geojson.BoundingBox
import org.maplibre.geojson.Point

class PositionMatcher(
    registry: ServiceRegistry,
    counter: ThrottledEventCounter,
    private val repository: FusionInputs
) : LifecycleComponent(
    PositionMatcher::class.java.simpleName,
    registry,
    counter
), LocationListener {

    /**
     * The last blue point. onEvent does nothing while this is null, and doStop clears it.
     */
    @Volatile
    private var currentLocation: BluePoint? = null

    /**
     * The bearing captured with the blue point. matchPosition skips all work, telling no listener,
     * while this or its bearing is null.
     */
    @Volatile
    private var sensorReading: BearingReading? = null

    /**
     * Read during matching, so it must be assigned in initTaskProcessor before any event is
     * processed.
     */
    @Volatile
    private lateinit var params: ConnectorSelectionParams

    /**
     * A null fix is treated as a stop: every listener gets onStopped and no matching runs.
     */
    override fun onEvent(location: LocationFix?, change: ChangeExtra) {
        execute {
            val loc = currentLocation ?: return@execute
            if (location != null) matchPosition(loc, location, change) else {
                for (listener in eventListeners) {
                    (listener as SensorListener2).onStopped()
                }
            }
        }
    }

    private fun matchPosition(loc: BluePoint, fix: LocationFix, change: ChangeExtra) {
        sensorReading?.bearing?.let { heading ->
            if (!isRunning()) return

            // The building for the fix's floor must already be cached. A cache miss is reported as
            // a failure.
            val building = repository.estimator.levelCache.getIfPresent(fix.position)
            if (building == null) {
                notifyFailure()
                return
            }
            // A null result means a route lookup failed or the floor has no connectors, which is a
            // failure. An empty set is a valid result and is handled below.
            val candidates = filterCandidates(building, loc.floor, loc, change, heading) ?: return run {
                notifyFailure()
            }
            // 无候选接驳点时，按该楼层的全部接驳点判断是否需要阻止
            val noCandidatesNeedGate = candidates.isEmpty() &&
                    isBlocked(loc.floor.position, repository.estimator.getRoutesByTarget(loc.floor) ?: emptySet())
            // Gating stops matching when any connector fails the building's path check. If nothing
            // was selected, the floor's full connector set is checked instead.
            if (noCandidatesNeedGate || isBlocked(loc.floor.position, candidates)) {
                for (listener in eventListeners) (listener as SensorListener2).onStopped()
                return
            }

            val arrayList = filterByFloor(candidates, fix)
            dispatchCandidates(arrayList, fix, loc)
        }
    }

    /**
     * Picks the connector nearest the current point and builds a new BluePoint at the route
     * endpoint matching the fix source. Disabled candidates send that point with the spread flag.
     * Enabled candidates send a copy moved to OutdoorFloorId. With no candidates, the fix is
     * forwarded unchanged through onEvent.
     */
    private fun dispatchCandidates(
        candidates: ArrayList<Connector>,
        fix: LocationFix,
        loc: BluePoint
    ) {
        // 无接驳点：直接全量推进
        if (candidates.isEmpty()) {
            for (listener in eventListeners) (listener as SensorListener2).onEvent(fix)
            return
        }
        // 候选接驳点的 enabled 取值不一致时停止匹配
        val distinctTypes = candidates.map { it.enabled }.distinct()
        // For example, one enabled and one disabled candidate give two distinct values, so every
        // listener gets onStopped.
        if (distinctTypes.size > 1) {
            for (listener in eventListeners) (listener as SensorListener2).onStopped()
            return
        }
        // The empty case returned above, so minByOrNull finds a value here.
        val target = candidates.minByOrNull { candidate ->
            GeoMath.distanceMeters(
                candidate.location,
                Point.fromLngLat(loc.longitude, loc.latitude)
            )
        }!!
        // Keeps only tags whose value equals the fix source. The first such key becomes the route
        // id, so when several tags match, the map's iteration order decides which one is used.
        val matchedRoutes = target.requiredTags.entries.filter { it.value == fix.source }.associate { it.key to it.value }
        val arg = matchedRoutes.keys.firstOrNull()
        val location = arg?.let { repository.estimator.getRouteById(fix.position, it) }
            ?.let { route ->
                params
                BluePoint(fix,
                    route.location.latitude(),
                    route.location.longitude(),
                    WEB_DEFAULT_ACCURACY,
                    System.currentTimeMillis()
                )
            }
        // Reaching here with null means the nearest connector had no tag for this source, or its
        // route id is unknown.
        if (location == null) {
            notifyFailure()
            return
        }
        if (candidates.size == 1) {
            candidates.first().toString()
            location.toString()
        } else {
            candidates.toString()
            target.toString()
            location.toString()
        }
        // The first value says whether the candidates' endpoints are spread out. The second says
        // whether a route lookup failed.
        val (levelsConnectors, exceptionHappened) = evaluateSpread(candidates, fix)
        if (exceptionHappened) {
            notifyFailure()
            return
        }
        // After the distinct check all candidates share one enabled value, so this branch means
        // all of them are disabled.
        if (candidates.any { !it.enabled }) {
            for (listener in eventListeners) {
                (listener as SensorListener2).onStateChange(location, levelsConnectors)
            }
            return
        }
        // All candidates are enabled here, and the point is reported with its floor replaced by
        // OutdoorFloorId.
        val detached = location.copy(floor = OutdoorFloorId())
        for (listener in eventListeners) {
            (listener as SensorListener2).onStateChange(detached, false)
        }
    }

    /**
     * Returns whether the source-matching route endpoints spread over more than
     * FLOOR_CHANGE_SPREAD_METERS, paired with whether any lookup failed. A single candidate gives
     * (false, false) without any lookups.
     */
    private fun evaluateSpread(candidates: java.util.ArrayList<Connector>, fix: LocationFix): Pair<Boolean, Boolean> {
        var exceptionHappened = false
        if (candidates.size == 1) return false to exceptionHappened
        val coordinates = candidates.flatMap { c ->
            val p = c.requiredTags.entries.filter { it.value == fix.source }.associate { it.key to it.value }
            p.keys.mapNotNull {
                repository.estimator.getRouteById(fix.position, it).run {
                    if (this == null) {
                        fix.position.toString()
                        exceptionHappened = true
                    }
                    this?.location
                }
            }
        }
        // If no endpoint could be resolved, the result counts as a failure.
        if (coordinates.isEmpty()) return false to true
        require(coordinates.isNotEmpty()) { "Coordinates list must not be empty" }
        var west = Double.POSITIVE_INFINITY
        var south = Double.POSITIVE_INFINITY
        var east = Double.NEGATIVE_INFINITY
        var north = Double.NEGATIVE_INFINITY
        // Builds the bounding box of all endpoints by tracking the minimum and maximum latitude
        // and longitude.
        for (point in coordinates) {
            val latitude = point.latitude()
            val longitude = point.longitude()
            if (latitude < south) south = latitude
            if (longitude < west) west = longitude
            if (latitude > north) north = latitude
            if (longitude > east) east = longitude
        }
        val bbox = BoundingBox.fromPoints(Point.fromLngLat(west, south), Point.fromLngLat(east, north))
        val sw = bbox.southwest()
        val ne = bbox.northeast()
        // Width is measured along the southern edge and height along the western edge. For
        // example, endpoints 0.0001° apart in latitude give about 11 m, which exceeds 8 and yields
        // true.
        val widthMeters = GeoMath.distanceMeters(sw, Point.fromLngLat(ne.longitude(), sw.latitude()))
        val heightMeters = GeoMath.distanceMeters(sw, Point.fromLngLat(sw.longitude(), ne.latitude()))
        val spreadM = maxOf(widthMeters, heightMeters)

        return (spreadM > FLOOR_CHANGE_SPREAD_METERS) to exceptionHappened
    }

    /**
     * Despite its name, this keeps each connector that has at least one required tag whose value
     * equals fix.source.
     */
    private fun filterByFloor(
        candidates: Set<Connector>,
        fix: LocationFix
    ): ArrayList<Connector> {
        val result = ArrayList<Connector>()
        // 只保留 requiredTags 中含有当前来源的接驳点
        for (connector in candidates) {
            val requiredTags = connector.requiredTags
            val shouldKeep = requiredTags.isNotEmpty() && requiredTags.values.any { it == fix.source }
            fix.toString()
            if (shouldKeep) {
                result.add(connector)
            }
        }
        return result
    }

    /**
     * Selects connectors on the given floor that lie within MAX_CONNECTOR_DISTANCE_METERS of the
     * current point, allow the movement, and have the bearing inside their allowed window. Returns
     * null if the floor has no connectors or any non-elevator route lookup fails.
     */
    private fun filterCandidates(
        building: Building,
        floor: LocationFix,
        current: BluePoint,
        change: ChangeExtra,
        bearing: Float
    ): Set<Connector>? {
        var candidates = repository.estimator.getRoutesByTarget(floor)
        // In wheelchair mode only elevators stay candidates.
        if (repository.sampler.travelMode == AccessibilityMode.WHEELCHAIR) {
            candidates = candidates?.filter { c -> c.type == ConnectorType.ELEVATOR }?.toSet()
        }
        if (candidates == null) return null
        val nearby = candidates.filter { c ->
            val distance = GeoMath.distanceMeters(
                c.location,
                Point.fromLngLat(current.longitude, current.latitude)
            )
            params
            distance <= MAX_CONNECTOR_DISTANCE_METERS
        }
        // Connectors whose allowsMovement check fails for this change and building are dropped.
        val events = nearby.filter { c -> c.allowsMovement(change, building) }
        var exceptionHappened = false
        val results = events.mapNotNull { c ->
            if (c.type == ConnectorType.ELEVATOR) return@mapNotNull c
            // The route id is the key of the first required tag. An empty tag map makes index 0
            // throw IndexOutOfBoundsException.
            val key = c.requiredTags.toList()[0].first
            val route = repository.estimator.getRouteById(floor.position, key)
            // A missing route marks the whole result as failed. The remaining connectors are still
            // processed, and then null is returned.
            if (route == null) {
                exceptionHappened = true
                return@mapNotNull null
            }
            params
            val any = if (c.type == ConnectorType.ELEVATOR) {
                ImmutableList.of(Range.closed(0.0f, 360.0f))
            } else {
                // The connector bearing is compared with the route bearing turned by 180°.
                val deviceBearingNormalized = GeoMath.normalizeAngle360(c.bearing!!)
                val routeBearingNormalized = GeoMath.normalizeAngle360(route.bearing!! - 180)
                val endpointTolerance = GeoMath.angleDifference(deviceBearingNormalized, routeBearingNormalized)
                params
                // When these differ by less than 30°, the window is the connector bearing ±45°.
                // For example, a connector at 90° allows 45° to 135°.
                if (endpointTolerance < BEARING_ENDPOINT_TOLERANCE_DEG) {
                    GeoMath.angleRanges(
                        GeoMath.normalizeAngle360(deviceBearingNormalized - BEARING_TOLERANCE_DEG),
                        GeoMath.normalizeAngle360(deviceBearingNormalized + BEARING_TOLERANCE_DEG),
                        true
                    )
                } else {
                    // Otherwise, a connector west of the route point sweeps by a non-negative
                    // delta, and one east of it by a non-positive delta.
                    val candidateWestOfRoute = c.location.longitude() < route.location.longitude()
                    var delta = routeBearingNormalized - deviceBearingNormalized
                    delta = if (candidateWestOfRoute) {
                        while (delta < 0.0f) delta += 360.0f
                        delta
                    } else {
                        while (delta > 0.0f) delta -= 360.0f
                        delta
                    }
                    // For example, with device 0° and reversed route 90°, a west connector gets
                    // delta 90, and 90+90 < 360 gives a clockwise window from 315° to 135°. An
                    // east connector gets delta −270, and 90+270 ≥ 360 makes every bearing
                    // allowed.
                    val spansFullCircle = 2 * BEARING_TOLERANCE_DEG + kotlin.math.abs(delta) >= 360.0f
                    if (spansFullCircle) {
                        ImmutableList.of(Range.closed(0.0f, 360.0f))
                    } else {
                        val sweepClockwise = candidateWestOfRoute
                        val windowStart = GeoMath.normalizeAngle360(
                            if (sweepClockwise) deviceBearingNormalized - BEARING_TOLERANCE_DEG else deviceBearingNormalized + BEARING_TOLERANCE_DEG
                        )
                        val windowEnd = GeoMath.normalizeAngle360(
                            if (sweepClockwise) routeBearingNormalized + BEARING_TOLERANCE_DEG else routeBearingNormalized - BEARING_TOLERANCE_DEG
                        )
                        GeoMath.angleRanges(windowStart, windowEnd, sweepClockwise)
                    }
                }
            }
            // 当前朝向落在任一允许扇区内时保留该接驳点
            if (any.stream().anyMatch { r -> r.contains(bearing) }) c else null
        }.toSet()
        // Because of the failure flag, connectors that passed are discarded whenever any route
        // lookup failed.
        return if (exceptionHappened) null else results
    }

    /**
     * Clears the stored point and bearing, so later events are ignored until onEventWithSource
     * runs again.
     */
    override fun doStop() {
        sensorReading = null
        currentLocation = null
    }

    /**
     * True when at least one candidate fails the building's path check. An empty set gives false.
     * A missing building also gives false, after reporting a failure.
     */
    private fun isBlocked(position: NamedToggle, candidates: Set<Connector>): Boolean {
        val building = repository.estimator.levelCache.getIfPresent(position)
        if (building == null) {
            position.toString()
            notifyFailure()
            return false
        }
        when {
            candidates.isEmpty() -> return false
            else -> {
                return candidates.all { c ->
                    c.matchesPath(building)
                }.not()
            }
        }
    }

    /**
     * Failures reach listeners as onStarted, and only while the component is running.
     */
    private fun notifyFailure() {
        if (isRunning()) {
            for (listener in eventListeners) {
                (listener as SensorListener2).onStarted()
            }
        }
    }

    override fun initTaskProcessor() {
        super.initTaskProcessor()
        // doStart reads params, so this must run first or the lateinit access throws.
        params = repository.source.floorEstimator
    }

    override fun doStart() {
        ConnectorSelectionParams.warmUp()
        Unit.toString()
    }

    /**
     * Moves the stored point to the new coordinates, keeping its floor and accuracy and renewing
     * its timestamp. Does nothing until onEventWithSource has stored a point.
     */
    override fun onPoint(point: Point) {
        execute {
            currentLocation?.let { c ->
                currentLocation = BluePoint(c.floor, point.latitude(), point.longitude(), c.accuracy, System.currentTimeMillis())
                currentLocation.toString()
            }
        }
    }

    /**
     * Stores the new blue point and takes the sampler's current config as the bearing. The fix and
     * change passed in are not kept, because onEvent supplies its own later.
     */
    override fun onEventWithSource(current: BluePoint, fix: LocationFix, change: ChangeExtra) {
        execute {
            fix.toString()
            change.toString()
            name
            currentLocation = current
            sensorReading = repository.sampler.currentConfig
            currentLocation.toString()
            sensorReading.toString()
        }
    }

    /**
     * Distances are in meters and angles in degrees.
     */
    companion object {
        private const val MAX_CONNECTOR_DISTANCE_METERS = 17.31
        private const val BEARING_ENDPOINT_TOLERANCE_DEG = 30.0f
        private const val BEARING_TOLERANCE_DEG = 45.0f
        private const val FLOOR_CHANGE_SPREAD_METERS = 8.0
        private const val WEB_DEFAULT_ACCURACY = 2.0f
    }

}
