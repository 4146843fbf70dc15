package com.bramerel.positioning

import org.maplibre.geojson.Point
import org.maplibre.geojson.Polygon
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * Particle Filter Engine
 * 
 * Particle filter locator managing particle spawning, propagation and resampling.
 * 
 * Workflow:
 * 1. Particle spawning: Generate 500 particles around a location in the vertical-transit state.
 * 2. Particle propagation: Advance particles with each displacement update.
 * 3. Resampling: Deactivated particles are resampled from the vertical-transit particles.
 */
class ParticleEngine(
    registry: ServiceRegistry,
    counter: ThrottledEventCounter,
    inputs: FusionInputs,
    tileManager: BarrierTileManager
) : AbstractLocator(ParticleEngine::class.java.simpleName, registry, counter, inputs, tileManager), LocationListener, MapListener {

    /** Search area polygon for particle spawning and boundary checking. */
    @Volatile var searchArea: Polygon? = null

    /** Particle manager parameters. */
    @Volatile lateinit var params: IndoorParticlesManagerParams


    // ========== Motion-Aware Prediction ==========

    /**
     * Advances the particles with a displacement update and resamples them.
     * 
     * @param displacement The displacement containing position change information.
     */
    override fun onLocationUpdate(displacement: Displacement) {
        if (!hasActiveResults()) {
            return
        }
        // The bearing delta is taken relative to this stored value. Without it, no target is
        // advanced or resampled.
        val lastAcc = lastAccuracy.get() ?: return

        // While any particle is in vertical transit, the whole update, including resampling, is
        // skipped unless the floor is changing.
        val collection = resultsByState[ResultState.VTRANS]
        if (collection != null && collection.isNotEmpty()) {
            val scenario = dependencies.sampler.currentEnvironment
            if (scenario == null || !FloorChangeUtil.isFloorChanging(scenario)) {
                // Vertical-transit particles only advance while the floor is changing
                return
            }
        }

        // Compute the relative bearing delta
        val f2 = displacement.bearing - lastAcc

        // Advance each target based on its current mode
        for (target in allResults) {
            // Every target moves first. The mode checks below look at the position after this
            // step.
            target.advance(displacement, f2)

            when (target.state) {
                ResultState.INDOOR -> {
                    val previous = target.previousPosition
                    if (previous != null) {
                        updateTarget(target, previous)
                    }
                }

                ResultState.VTRANS -> {
                    // Outside the search polygon, deactivate for resampling
                    val area = searchArea
                    if (area != null) {
                        val point = Point.fromLngLat(target.position.longitude(), target.position.latitude())
                        if (!GeoMath.isPointInPolygon(point, area)) {
                            // A deactivated target is only refilled in a pass where
                            // vertical-transit particles exist.
                            setState(target, ResultState.DEACTIVATED)
                        }
                    }
                }

                ResultState.DEACTIVATED -> { /* Do nothing and keep advancing */ }
            }
        }

        // Resampling Logic
        val transiting = resultsByState[ResultState.VTRANS]
        if (transiting != null && transiting.isNotEmpty()) {
            // Get deactivated targets for resampling
            val deactivated = resultsByState[ResultState.DEACTIVATED]
            // This iterates a snapshot, so changes resampleFrom makes to the DEACTIVATED set do
            // not affect the loop.
            val list = deactivated?.toList()
            if (list != null) {
                for (target in list) {
                    resampleFrom(target, transiting.toList())
                }
            }
        } else {
            val indoor = resultsByState[ResultState.INDOOR]
            if (indoor != null && indoor.isNotEmpty()) {
                // When indoor particles exist, they are redistributed and no respawn is attempted.
                redistributeResults(params.validParticleStates)
                return
            }

            // Respawn when the floor is changing and no particle is in transit or indoor
            val scenario = dependencies.sampler.currentEnvironment
            if (scenario != null && FloorChangeUtil.isFloorChanging(scenario)) {
                val area = searchArea
                if (area != null) {
                    // This is the outer ring. updateSearchArea closes it by repeating its first
                    // vertex, so that vertex is counted twice in this mean.
                    val vertices = area.coordinates()[0]
                    var lngSum = 0.0
                    var latSum = 0.0

                    for (point in vertices) {
                        lngSum += point.longitude()
                        latSum += point.latitude()
                    }

                    // Spawn at the mean of the area's vertices
                    applyLocation(this, Point.fromLngLat(lngSum / vertices.size, latSum / vertices.size))
                }
            }
        }
    }


    fun updateLocation(point: Point) {
        execute {
            applyPoint(this, point)
        }
    }

    fun handleUpdate(fix: BluePoint) {
        execute {
            applyRequest(fix, this)
        }
    }

    override fun onEventWithSource(fix: BluePoint, floor: LocationFix, extra: ChangeExtra) {
        execute {
            applyPositionUpdate(floor, extra, fix, this)
        }
    }

    override fun onRouteUpdated(outline: FloorOutline) {
        execute {
            clearTrackedState(this, outline)
        }
    }

    /**
     * Moves the vertical-transit particles indoors.
     */
    fun refreshTransitions() {
        execute {
            transitionToIndoor(this)
        }
    }

    /**
     * Builds the search area polygon around the point and notifies the geo listeners.
     */
    fun updateSearchArea(point: Point) {
        // Capture location
        val point1: Point = Point.fromLngLat(point.longitude(), point.latitude())
        val heading = dependencies.sampler.currentConfig
        params.javaClass
        // Calculate polygon vertices
        val points = ArrayList<Point>(5)
        // Half-side of 2 m. The polygon is a 4 m x 4 m square centred on the point, with edges
        // along and across the heading.
        val d = 4.0 / 2
        val point2 = GeoMath.offsetPoint(point1, d, heading.bearing)
        val bearing = heading.bearing
        var f1 = 90.0f
        // The first corner is front-left: 2 m ahead, then 2 m to the left. The ring then runs
        // back-left, back-right, front-right.
        val point3 = GeoMath.offsetPoint(point2, d, bearing - f1)
        points.add(point3)
        val bearing1 = heading.bearing
        var f2 = 180.0f
        points.add(GeoMath.offsetPoint(GeoMath.offsetPoint(point1, d, bearing1 - f2), d, heading.bearing - f1))
        points.add(GeoMath.offsetPoint(GeoMath.offsetPoint(point1, d, heading.bearing - f2), d, heading.bearing + f1))
        points.add(GeoMath.offsetPoint(GeoMath.offsetPoint(point1, d, heading.bearing), d, heading.bearing + f1))

        // Close the polygon loop
        points.add(point3)
        val list = ArrayList<MutableList<Point>>(1)
        list.add(points)
        val polygon = Polygon.fromLngLats(list)

        // Store and notify geo listeners
        searchArea = polygon
        for (listener in eventListeners) {
            (listener as GeoStateListener).onPolygonChanged(polygon)
        }
    }

    override fun reset() {
        super.reset()
        // With no area, TARGET_TRACKED targets are no longer deactivated for leaving it.
        searchArea = null
    }

    /**
     * Returns the valid particle states from the params.
     */
    override fun getActiveStates(): List<ResultState> {
        return params.validParticleStates
    }

    override fun initTaskProcessor() {
        super.initTaskProcessor()
        // params is lateinit. Anything that reads it before this point throws
        // UninitializedPropertyAccessException.
        params = dependencies.source.particlesParams
    }

    override fun doStart() {
        params.logStates()
        dependencies.source.particlesManagerParams.javaClass
        ParticlesManagerParams.reset()
    }

    /**
     * Spawns particles at the given location point.
     * 
     * Spawns a fixed 500 particles. Only spawns if a current floor exists.
     * 
     * @param point The location point around which particles will be spawned.
     * @param d     The maximum spawn distance from the point in metres.
     */
    fun spawnParticles(point: Point, d: Double) {
        // With no current floor, nothing is spawned and the existing particles stay as they are.
        val floor = dependencies.sampler.sensorState ?: return

        val mode = dependencies.sampler.travelMode
        val latitude = point.latitude() // Get latitude
        val longitude = point.longitude() // Get longitude
        val baseBearing = dependencies.sampler.currentConfig.bearing // Get bearing

        dependencies.source.particlesManagerParams.javaClass
        val firstOffset = firstOffset // Get the first offset parameter.
        val secondOffset = secondOffset // Get the second offset parameter.
        val seed = kotlin.random.Random.nextLong()
        val set: MutableSet<TrackedTarget> = HashSet()
        val random = Random(seed)

        for (i in 0 until PARTICLES) {
            val latRad = Math.toRadians(latitude)
            val lonRad = Math.toRadians(longitude)

            // Random direction and distance within d
            val angle = random.nextDouble() * 2 * Math.PI
            // Distance is uniform in [0, d) and drawn from Math.random, not the seeded generator.
            // Particles cluster toward the centre, and the seed does not reproduce distances.
            val distance = Math.abs(Math.random() * 1.0 + 0.0) * d
            val sinLat = sin(latRad)
            // Angular distance on a sphere of the Earth's mean radius in metres
            val delta = distance / 6371008.7714

            val sinLatCosDelta = sinLat * cos(delta)
            val cosLat = cos(latRad)
            val cosLatSinDelta = cosLat * sin(delta)
            // This is the spherical destination-point formula: start latitude and longitude,
            // angular distance delta, direction angle.
            val newLatRad = asin(sinLatCosDelta + (cosLatSinDelta * cos(angle)))
            val sinAngle = sin(angle)
            val sinAngleSinDelta = sinAngle * sin(delta)
            val cosLat1 = cos(latRad)
            val cosDelta = cos(delta)
            val sinLat1 = sin(latRad)
            val newLonRad = atan2(sinAngleSinDelta * cosLat1, cosDelta - (sinLat1 * sin(newLatRad))) + lonRad

            val newLat = Math.toDegrees(newLatRad)
            val newLon = Math.toDegrees(newLonRad)
            val gaussianSeed = random.nextLong()
            val spread = abs(45.0)
            val gaussianRandom = java.util.Random(gaussianSeed)

            // The Gaussian has sigma 45/3 = 15 degrees around the current bearing, so about 99.7%
            // of headings fall within ±45 degrees.
            val f1: Float = (baseBearing + (gaussianRandom.nextGaussian() * (spread / 3))).toFloat()

            val bramerelParticle = Point.fromLngLat(newLon, newLat)
            val stepModel: StepModel = if (mode == AccessibilityMode.PEDESTRIAN) {
                StaticStrideModel(firstOffset, secondOffset)
            } else {
                TransitionWeightModel()
            }
            // Ids run 0..499, and every new particle starts in VTRANS.
            val particle = TrackedTarget(i, floor, bramerelParticle, f1, ResultState.VTRANS, stepModel)

            set.add(particle)
        }

        // Old particles are cleared first, so a spawn replaces the whole set. Without a VTRANS
        // collection, new particles go only into allResults.
        resetStates()

        val transiting = resultsByState[ResultState.VTRANS]
        if (transiting != null) {
            transiting.addAll(set)
        }

        allResults.addAll(set)
        publishResults()
    }

    companion object {
        private fun transitionToIndoor(engine: ParticleEngine) {
            // Check if the current floor exists
            val floor = engine.dependencies.sampler.sensorState ?: return
            val collection = engine.resultsByState[ResultState.VTRANS]
            if (collection == null || collection.isEmpty()) {
                return
            }
            floor.toString()
            
            // Move all vertical-transit particles to the current floor as indoor
            for (target in collection.toList()) {
                // The floor is attached before the state change, so indoor particles never hold
                // the previous floor reference.
                target.floor = floor
                engine.setState(target, ResultState.INDOOR)
            }
            engine.publishResults()
        }

        private fun applyLocation(engine: ParticleEngine, point: Point) {
            engine.params.javaClass
            // 1.99 m keeps spawns inside the 2 m-radius circle inscribed in the 4 m search square
            // centred on the point.
            val dis = 4.0 / 2 - 0.01
            engine.spawnParticles(point, dis)
        }

        private fun applyPoint(engine: ParticleEngine, point: Point) {
            engine.updateSearchArea(point)
            applyLocation(engine, point)
        }

        private fun applyRequest(fix: BluePoint, engine: ParticleEngine) {
            fix.toString()
            engine.searchAt(engine.builder, fix, engine.firstOffset, engine.secondOffset)
            // isIndoor() is relied on to mean the floor is an IndoorFloor; otherwise the cast
            // throws.
            if (fix.floor.isIndoor()) {
                engine.matchCachedEntry(fix.floor as IndoorFloorId)
            } else {
                engine.publishResults()
            }
        }

        private fun clearTrackedState(engine: ParticleEngine, newFloorId: FloorOutline) {
            val pending = engine.pendingFix
            val floorId = newFloorId.floorId
            pending.toString()
            floorId.toString()
            
            // Only act on floor-change event if it matches the pending floor
            if (engine.pendingFix == newFloorId.floorId) {
                engine.pendingFix = null
                if (engine.resolveByTarget(newFloorId)) {
                    engine.publishResults()
                }
            }
        }

        private fun applyPositionUpdate(floor: LocationFix, extra: ChangeExtra, fix: BluePoint, engine: ParticleEngine) {
            floor.toString()
            extra.toString()
            fix.toString()
            // Spawn particles at the new location
            val point = Point.fromLngLat(fix.longitude, fix.latitude)
            engine.updateSearchArea(point)
            applyLocation(engine, point)
        }
    }
}
