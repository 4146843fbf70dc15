package com.bramerel.positioning

import com.google.common.collect.ImmutableSet
import kotlinx.coroutines.runBlocking
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.random.Random

/**
 * Shared particle bookkeeping for positioning controllers: seeding particles from fixes and
 * WiFi results, moving them across floors and publishing the current particle sets.
 *
 * Subclasses implement [onLocationUpdate] to define how sensor
 * displacements are applied to the particles.
 */
abstract class AbstractLocator(
    name: String,
    registry: ServiceRegistry,
    counter: ThrottledEventCounter,
    /** Particle engine inputs and cached floor data. */
    val dependencies: FusionInputs,
    /** Checks particle moves against barriers and validates particles. */
    val scheduler: BarrierTileManager,
) : LifecycleComponent(name, registry, counter) {

    /** Indoor floor whose cached floor data was not available yet. */
    @Volatile
    var pendingFix: IndoorFloorId? = null

    /** Counts seed requests; the first one may reuse the stored seed. */
    val activeCount = AtomicInteger(0)

    /** Most recent circular statistical dispersion. */
    val lastAccuracy = AtomicReference<Float?>(null)

    /** Internal particle collection indexed by their evaluation status. */
    val resultsByState = ConcurrentHashMap<ResultState, MutableSet<TrackedTarget>>(
        ResultState.entries.associateWith { ConcurrentHashMap.newKeySet() }
    )

    /** Comprehensive registry of all active particles across all states. */
    val allResults = ConcurrentHashMap.newKeySet<TrackedTarget>()

    /** When set, sensor updates are ignored. */
    @JvmField val cancelled = AtomicBoolean(false)

    /** Accessibility mode used when generating particles. */
    val builder: AccessibilityMode
        get() = dependencies.sampler.travelMode

    /**
     * Returns the seed for particle generation. The first call reuses the stored seed, or creates
     * one and passes it to the listeners; later calls return a fresh random value.
     */
    fun nextSeed(): Long {
        // The stored seed is read before the counter moves, so the first call after reset() can
        // still reuse it. A stored value of 0 counts as no seed.
        val existing = dependencies.source.sequence.get()
        val count = activeCount.incrementAndGet()
        return if (count == 1) {
            if (existing != 0L) existing
            else {
                // Only a newly generated first seed goes to the listeners. A reused stored seed is
                // not announced again.
                val generated = Random.nextLong()
                eventListeners.forEach { (it as GeoStateListener).onSeedGenerated(generated) }
                generated
            }
        } else {
            // Seeds after the first are random and are not reported to listeners.
            Random.nextLong()
        }
    }

    /** Proximity threshold for particle generation, read synchronously. */
    val firstOffset: Double get() = runBlocking { loadStepParams(dependencies.source.context) }.stepLength

    /** Sensitivity for particle generation, read synchronously. */
    val secondOffset: Double get() = runBlocking { loadStepParams(dependencies.source.context) }.stepLengthStd

    /**
     * Replaces the particles with a new set around an indoor fix.
     * Does nothing when the fix is not indoors.
     */
    fun searchAt(source: AccessibilityMode, position: BluePoint, fov: Double, den: Double) {
        if (!position.floor.isIndoor()) {
            position.toString()
            return
        }
        // The seed is drawn only after the indoor check, so an ignored outdoor fix does not use up
        // the first-seed slot.
        val random = nextSeed()
        val floor = position.floor
        val anchor = Point.fromLngLat(position.longitude, position.latitude)
        floor.toString()
        anchor.toString()
        // One anchor produces all PARTICLES indices, 0 up to 500.
        val results = ParticleFilterUtils.generateParticles(
            source,
            floor,
            anchor,
            position.accuracy.toDouble(),
            dependencies.sampler.currentConfig.bearing,
            0,
            PARTICLES,
            fov,
            den,
            random,
        )

        // The old particles stay in place until the new set is built. resetStates() then drops
        // them from every state and from allResults, so all new particles start as INDOOR.
        resetStates()
        resultsByState[ResultState.INDOOR]?.addAll(results)
        allResults.addAll(results)
    }

    /**
     * Splits the particles into those inside [entry]'s area and the rest. Particles outside are
     * resampled from those inside; if none is inside, all active particles are deactivated.
     * Returns false when no particle is outside.
     */
    fun resolveByTarget(entry: FloorOutline): Boolean {
        // This partitions allResults, so deactivated particles are tested against the area too.
        val (inside, outside) = allResults.partition { GeoMath.isPointInMultiPolygon(it.position, entry.shape) }
        if (outside.isNotEmpty()) {
            if (inside.isNotEmpty()) {
                for (target in outside) {
                    resampleFrom(target, inside)
                }
                return true
            }
            // Only the active-state sets are deactivated here. Concurrent key sets allow setState
            // to remove entries while forEach iterates.
            for (state in getActiveStates()) {
                resultsByState[state]?.forEach { setState(it, ResultState.DEACTIVATED) }
            }
            return true
        }
        return false
    }

    /**
     * Responds to real-time displacement or bearing updates.
     * Subclasses define the specific attitude fusion or propagation logic.
     */
    abstract fun onLocationUpdate(position: Displacement)

    // -- Shared event handlers --

    /**
     * Applies a displacement on the worker; skipped while no particle is active.
     */
    fun handleSensorEvent(pos: Displacement) {
        // hasActiveResults() is evaluated when the event arrives, not when the queued task runs.
        executeIf(hasActiveResults()) { handleSensorUpdate(this, pos) }
    }

    /**
     * Applies a position fix on the worker.
     */
    fun handleIndoorFix(position: BluePoint) {
        execute { applyIndoorFix(position, this) }
    }

    /**
     * Processes a WiFi result on the worker.
     */
    fun handleLocationRequest(result: WifiPositioningResult) {
        execute { applyRequest(result, this) }
    }

    /**
     * Applies a WiFi result on the particles' floor. Particles closer than 3.0 to a WiFi point
     * are kept and all active particles are resampled from them; if none is that close, the
     * particles are regenerated around an estimate. Without active particles, they are
     * regenerated around the WiFi result.
     */
    fun mergeWifiResult(result: WifiPositioningResult) {
        if (hasActiveResults()) {
            // This is a list snapshot of the active particles, so later state changes do not alter
            // it.
            val active = getActiveStates().mapNotNull { resultsByState[it] }.flatten()
            // 3.0 is in the units GeoMath.distance returns.
            val nearby = active.filter { target ->
                result.latLonProbList.any { prob ->
                    GeoMath.haversine(
                        target.position.latitude(), target.position.longitude(), prob.lat, prob.lon
                    ) < 3.0
                }
            }
            if (nearby.isEmpty()) {
                result.toString()
                // The estimate is built from every active particle, not only the nearby ones.
                val fix = ParticleFilterUtils.fuseParticles(result, active)
                searchAt(builder, fix, firstOffset, secondOffset)
                return
            }
            // Every active particle is redrawn from the nearby ones, including the nearby
            // particles themselves.
            for (target in active) {
                resampleFrom(target, nearby)
            }
            return
        }
        // With no active particles, the particles are rebuilt from the single fix that buildFix
        // derives from the result.
        val fix = PositioningHelpers.toLocation(result)
        fix.toString()
        searchAt(builder, fix, firstOffset, secondOffset)
    }

    companion object {

        /** Number of particles generated per search. */
        const val PARTICLES = 500

        /** Re-checks the last move of indoor particles, redistributes them and publishes. */
        fun updateIndoorPoints(locator: AbstractLocator) {
            val traceId = locator.name
            val indoorResults = locator.allResults.asSequence().filter(::isIndoor)
            for (indoorResult in indoorResults) {
                // A particle without a previous position has not moved yet, so there is nothing to
                // re-check.
                val previous = indoorResult.previousPosition
                if (previous != null) {
                    locator.updateTarget(indoorResult, previous)
                }
            }
            // Initiate resampling if necessary
            val hasIndoor = locator.resultsByState[ResultState.INDOOR]?.isNotEmpty() ?: false
            // Redistribution runs only when some particle is INDOOR. Publishing always happens.
            if (hasIndoor) {
                locator.redistributeResults(locator.getActiveStates())
            }
            locator.publishResults()
        }

        /** Verifies if a particle is currently localized within a navigable indoor area. */
        fun isIndoor(result: TrackedTarget): Boolean {
            return result.state == ResultState.INDOOR
        }

        /** Seeds particles from a fix and, indoors, matches them against the cached floor data. */
        fun applyIndoorFix(position: BluePoint, locator: AbstractLocator) {
            position.toString()
            val traceId = locator.name
            // searchAt ignores non-indoor fixes, so an outdoor fix only republishes the existing
            // particles.
            locator.searchAt(locator.builder, position, locator.firstOffset, locator.secondOffset)
            if (position.floor.isIndoor()) {
                // This cast relies on indoor floors being IndoorFloorId values.
                locator.matchCachedEntry(position.floor as IndoorFloorId)
            } else {
                locator.publishResults()
            }
        }

        /** Injects new particle seeds from a WiFi scan event. */
        fun applyRequest(result: WifiPositioningResult, locator: AbstractLocator) {
            result.toString()
            val traceId = locator.name
            // WiFi results always replace the particles, whatever their current state.
            locator.searchProbabilistic(
                locator.builder, result, locator.firstOffset, locator.secondOffset
            )
            locator.matchCachedEntry(result.floorId)
        }

        /** Safely triggers the abstract propagation logic if positioning is not cancelled. */
        fun handleSensorUpdate(locator: AbstractLocator, pos: Displacement) {
            // cancelled is read when the task runs, so updates queued before cancelling are
            // dropped as well.
            if (!locator.cancelled.get()) {
                pos.toString()
                locator.onLocationUpdate(pos)
                locator.publishResults()
            }
        }

        /** Uses the WiFi result on the current floor, or regenerates particles from it otherwise. */
        fun routeRequest(source: LocationFix, result: WifiPositioningResult, locator: AbstractLocator) {
            source.toString()
            result.toString()
            val traceId = locator.name
            if (source == result.floorId) {
                locator.mergeWifiResult(result)
            } else {
                locator.reseedFromWifi(result)
            }
            locator.publishResults()
        }
    }

    /** Checks a particle's last move against floor connectors and barriers and applies the outcome. */
    fun updateTarget(target: TrackedTarget, point: Point) {
        // The path runs from the previous to the current position. updateIndoorPoints passes that
        // same previous position as point.
        val crossing = traceFloorTransition(
            LineString.fromLngLats(listOf(target.previousPosition, target.position)),
            point,
            target.position,
            target.heading,
            target.floor,
        )
        // A blocked move deactivates the particle. setState also clears exited.
        if (crossing.hit) {
            setState(target, ResultState.DEACTIVATED)
            return
        }
        if (!crossing.crossGate) {
            return
        }
        // When the move leaves the building, the floor is kept and only exited is set.
        if (!crossing.targetFloorId.isIndoor()) {
            target.exited = true
            return
        }
        target.floor = crossing.targetFloorId
        target.exited = false
    }

    /** Moves a particle into the set of the given state. */
    fun setState(target: TrackedTarget, state: ResultState) {
        // Setting the same state is a no-op and keeps exited. A real change moves the particle
        // between sets and clears exited.
        if (state != target.state) {
            resultsByState[target.state]?.remove(target)
            target.state = state
            target.exited = false
            resultsByState[state]?.add(target)
        }
    }

    /**
     * Handles a WiFi result for the given current floor on the worker.
     */
    fun dispatchRequest(source: LocationFix, result: WifiPositioningResult) {
        execute { routeRequest(source, result, this) }
    }

    /**
     * Looks up the cached entry for [source]'s floor and fits the particles to it.
     * Remembers the floor when nothing is cached for its building yet.
     */
    fun matchCachedEntry(source: IndoorFloorId) {
        // This is a two-level lookup: the building's cached map, then the floor. getIfPresent
        // never loads, so an uncached building yields null.
        val trajectoryPot = dependencies.estimator.pendingCache.getIfPresent(source.building)?.get(source)

        // The floor is remembered for a later match, and nothing is published.
        if (trajectoryPot == null) {
            pendingFix = source
            source.toString()
            return
        }
        source.toString()
        // The return value is ignored. Results are published whether or not any particle was
        // outside.
        resolveByTarget(trajectoryPot)

        publishResults()
    }

    /**
     * Clears all tracked particles and resets internal sets to their initial state.
     */
    open fun reset() {
        resetStates()
        // Zeroing the counter lets the next nextSeed() call reuse the stored seed again.
        activeCount.set(0)
        pendingFix = null
        lastAccuracy.set(null)
        cancelled.set(false)
    }

    /**
     * Re-checks indoor particles on the worker and publishes the results.
     */
    fun stopAll() {
        execute {
            updateIndoorPoints(this)
        }
    }

    final override fun doStop() {
        reset()
    }

    /**
     * Validates the particles of the given states. Rejected and deactivated particles are
     * resampled from the accepted ones; without accepted particles all active ones are deactivated.
     */
    fun redistributeResults(statesPriority: List<ResultState>) {
        val rejected = mutableListOf<TrackedTarget>()
        val accepted = mutableListOf<TrackedTarget>()

        for (state in statesPriority) {
            resultsByState[state]?.forEach { sample ->
                if (sample.checked) {
                    accepted.add(sample)
                    return@forEach
                }
                val view = ParticleView(
                    sample.id, sample.position, sample.previousPosition, sample.heading,
                    sample.floor, sample.state, sample.checked, sample.exited
                )
                // If the scheduler is not running, particles are accepted but stay unchecked, so
                // they are tested again on the next pass.
                val status = if (scheduler.isRunning()) scheduler.restrictionCache.checkContainment(view) else Containment.NOT_READY
                when (status) {
                    Containment.OUTSIDE -> {
                        sample.checked = true
                        rejected.add(sample)
                    }
                    Containment.INSIDE -> {
                        sample.checked = true
                        accepted.add(sample)
                    }
                    Containment.NOT_READY -> {
                        accepted.add(sample)
                    }
                }
            }
        }
        val rejectedFiltered = rejected.toList()
        val acceptedFiltered = accepted.toList()
        // With nothing accepted, nothing can be drawn from, so every active particle is
        // deactivated.
        if (acceptedFiltered.isEmpty()) {
            // No accepted particles — deactivate all that was previously active
            for (state in getActiveStates()) {
                resultsByState[state]?.forEach { setState(it, ResultState.DEACTIVATED) }
            }
        } else {
            // Resample rejected particles from the accepted ones
            for (sample in rejectedFiltered) {
                // Rejected particles keep their state and are drawn from the accepted ones
                // directly. They are not deactivated first.
                resampleFrom(sample, acceptedFiltered)
            }
            // Also resample deactivated particles
            resultsByState[ResultState.DEACTIVATED]?.forEach { sample ->
                resampleFrom(sample, acceptedFiltered)
            }
        }
    }

    /**
     * Follows a particle's move [path] across floor connectors. The result tells whether the
     * move is blocked, whether it crossed a connector, and the floor it ends on.
     */
    fun traceFloorTransition(
        path: LineString,
        point: Point,
        current: Point,
        heading: Float,
        floor: LocationFix,
    ): CrossStructureResult {
        // A barrier on the current floor blocks the whole move. The floor in a blocked result is a
        // placeholder that updateTarget never reads.
        if (scheduler.buildTileFeature(floor, point, current, path) != null) {
            return CrossStructureResult(true, false, OutdoorFloorId())
        }
        val crossed = ArrayList<Gate>()
        val floorData = dependencies.estimator
        val building = floor.position
        // An invalid building yields an empty set. An uncached building yields null, which leaves
        // crossed empty. Both end in the "no crossing" result.
        val connectors: Set<Gate>? = if (!building.isEnabled) {
            ImmutableSet.of()
        } else {
            floorData.setsByFloor.getIfPresent(building)
        }
        val onFloor = connectors?.filter { it.floorId == floor }?.toSet()
        onFloor?.forEach { connector ->
            if (GeoMath.segmentIntersection(connector.shape, path) != null) {
                crossed.add(connector)
            }
        }
        when (crossed.size) {
            0 -> return CrossStructureResult(false, false, floor)
            1 -> {
                val connector = crossed[0]
                // A difference of at most 45 moves to toFloor and at least 135 moves to fromFloor.
                // Anything strictly between blocks: 10 goes to toFloor, 170 to fromFloor, 90
                // blocks.
                val diff = GeoMath.angleDifference(heading, connector.bearing)
                if (diff > 45.0F && diff < 135.0F) {
                    return CrossStructureResult(true, false, OutdoorFloorId())
                }
                val nextFloor = if (diff <= 45.0F) connector.toFloorId else connector.floorId
                if (!nextFloor.isIndoor()) {
                    return CrossStructureResult(false, true, OutdoorFloorId())
                }
                // When the next floor is in another building, the same path is traced again from
                // that floor, including its barriers and connectors.
                if (nextFloor.position != floor.position) {
                    return traceFloorTransition(path, point, current, heading, nextFloor)
                }
                return CrossStructureResult(false, true, nextFloor)
            }
            else -> {
                // If any crossed connector is met at a blocking angle, the move is blocked.
                for (connector in crossed) {
                    val diff = GeoMath.angleDifference(heading, connector.bearing)
                    if (diff > 45.0F && diff < 135.0F) {
                        return CrossStructureResult(true, false, OutdoorFloorId())
                    }
                }
                val nextFloor = crossed[0].toFloorId
                if (!nextFloor.isIndoor()) {
                    return CrossStructureResult(false, true, OutdoorFloorId())
                }
                // The barrier check is repeated on the floor being entered.
                if (scheduler.buildTileFeature(nextFloor, point, current, path) != null) {
                    return CrossStructureResult(true, false, OutdoorFloorId())
                }
                return CrossStructureResult(false, true, nextFloor)
            }
        }
    }

    /**
     * Copies a randomly chosen particle from [sources] into [target], with a jittered heading.
     */
    fun resampleFrom(target: TrackedTarget, sources: List<TrackedTarget>) {
        // sources must not be empty, or this index lookup throws.
        val source = sources[Math.floor((sources.size - 0.0) * Math.random() + 0.0).toInt()]
        // Set membership is kept in line with state, as setState does, but exited is copied from
        // source instead of cleared.
        if (target.state != source.state) {
            resultsByState[target.state]?.remove(target)
            resultsByState[source.state]?.add(target)
        }
        target.floor = source.floor
        target.state = source.state
        val mean = source.heading.toDouble()
        val seed = Random.nextLong()
        // The deviation is 5/3 ≈ 1.67, so about 99.7% of new headings fall within ±5 of the source
        // heading.
        val deviation = Math.abs(5.0) / 3
        target.heading = (java.util.Random(seed).nextGaussian() * deviation + mean).toFloat()
        // The target gets the same Point instances as the source.
        target.position = source.position
        target.previousPosition = source.previousPosition
        target.checked = source.checked
        target.model.perturbFrom(source.model)
        target.exited = source.exited
    }

    /**
     * Regenerates the particles from a WiFi result: around a single fix when an active particle
     * is already on the result's floor, otherwise spread over all of its points.
     */
    fun reseedFromWifi(result: WifiPositioningResult) {
        val active = getActiveStates().mapNotNull { resultsByState[it] }.flatten()
        // Checking for an active particle on the result's floor decides between one tight cluster
        // and a spread over all WiFi points.
        if (active.any { it.floor == result.floorId }) {
            val fix = PositioningHelpers.toLocation(result)
            fix.toString()
            searchAt(builder, fix, firstOffset, secondOffset)
            return
        }
        searchProbabilistic(builder, result, firstOffset, secondOffset)
    }

    /**
     * Provides the specific [ResultState]s that are actively involved in location estimation.
     */
    abstract fun getActiveStates(): List<ResultState>

    /** Whether any particle is in a state other than deactivated. */
    fun hasActiveResults(): Boolean {
        for (state in ResultState.entries) {
            // Every state except DEACTIVATED counts here, even one that getActiveStates() leaves
            // out.
            if (state != ResultState.DEACTIVATED && resultsByState[state]?.isNotEmpty() == true) {
                return true
            }
        }
        return false
    }

    /** Consolidates, computes statistics, and broadcasts current estimation results. */
    fun publishResults() {
        val chosen = ResultState.entries
        // Listeners get ParticleView copies for every state, DEACTIVATED included, and never the
        // live particles.
        val finalizedResults = chosen.associateWith { state ->
            resultsByState[state]
                ?.map { r ->
                    ParticleView(r.id, r.position, r.previousPosition, r.heading, r.floor, r.state, r.checked, r.exited)
                }
                ?.toSet() ?: emptySet()
        }
        // The statistics cover only the active states. A null result leaves lastAccuracy at its
        // previous value.
        val estimatedData = GeoStatistics.buildCluster(getActiveStates(), finalizedResults)
        if (estimatedData != null) {
            lastAccuracy.set(estimatedData.bearingMeanAndStd.first.toFloat())
        }
        eventListeners.forEach { (it as GeoStateListener).onSegmentsUpdated(LinkedHashMap(finalizedResults), estimatedData) }
    }

    /**
     * Replaces the particles with new ones spread over the WiFi result's points in proportion
     * to their probabilities; the last point takes the remaining particles.
     */
    fun searchProbabilistic(
        source: AccessibilityMode,
        result: WifiPositioningResult,
        fov: Double,
        den: Double,
    ) {
        // One seed serves every WiFi point. The start/end ranges keep each point's particles
        // apart.
        val latestSequence = nextSeed()
        result.toString()
        val min = dependencies.sampler.currentConfig.bearing
        var start = 0
        var end = 0

        // Distribute particle counts according to the estimated probability of each sub-position.
        val finalResult = HashSet<TrackedTarget>()
        result.latLonProbList.forEachIndexed { index, geo ->
            start = end
            // Probabilities 0.5, 0.3, 0.2 give ranges 0–250, 250–400 and 400–500. Truncation
            // remainders go to the last point.
            end = if (index == result.latLonProbList.size - 1) {
                PARTICLES
            } else {
                end + (geo.probability * PARTICLES).toInt()
            }

            finalResult.addAll(
                ParticleFilterUtils.generateParticles(
                    source,
                    result.floorId,
                    Point.fromLngLat(geo.lon, geo.lat),
                    3.0,
                    min,
                    start,
                    end,
                    fov,
                    den,
                    latestSequence,
                )
            )
        }
        // If latLonProbList is empty, no particles are generated and this leaves every set empty.
        resetStates()
        resultsByState[ResultState.INDOOR]?.addAll(finalResult)
        allResults.addAll(finalResult)
    }

    /** Clears all particles and recreates an empty set for every state. */
    fun resetStates() {
        // Between clear() and the refill, lookups return null, which is why readers use ?. on
        // resultsByState. References to the old sets stop tracking particles.
        resultsByState.clear()
        allResults.clear()
        ResultState.entries.forEach { resultsByState[it] = ConcurrentHashMap.newKeySet() }
    }
}
