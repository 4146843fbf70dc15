/*
 * Keeps a small set of candidate points for a floor change and hands them out one at a time. On a
 * source event it collects the locations of usable connectors, keeps the five that come first
 * under DistanceComparator for the current location, and falls back to up to four random points
 * inside the floor area when no connector qualifies; it then tells listeners. Paired events, plain
 * events and start clear the set through execute, while stop clears it directly.
 * dispatchWithParticle gives out the stored points round-robin, at most one every three seconds,
 * and only while the floor is changing.
 */
package com.bramerel.positioning

import org.maplibre.geojson.Point
import kotlin.random.Random

class IndoorParticlesManager(
    scopes: ServiceRegistry,
    counter: ThrottledEventCounter,
    val state: FusionInputs
) : LifecycleComponent(IndoorParticlesManager::class.java.simpleName, scopes, counter), LocationListener {
    /**
     * Shared by generation and picking: points holds the candidates, index drives the round-robin
     * and lastPickTime throttles it. Every rebuild or clear sets index back to 0, so picking
     * restarts at the first point.
     */
    val particleSet = WifiReadingSet()

    override fun onEventWithSource(location: BluePoint, floor: LocationFix, extra: ChangeExtra) {
        execute { generateParticles(floor, location, extra) }
    }

    override fun onEventPaired(floor: LocationFix, pair: Pair<*, *>?, extra: ChangeExtra) {
        resetParticles()
    }

    /**
     * At most one of the two callbacks runs per call. Neither runs when the sampler has no current
     * environment.
     */
    fun dispatchWithParticle(onNone: () -> Unit, onPoint: (Point) -> Unit) {
        execute { tryPickParticlePoint(onNone, onPoint) }
    }

    override fun onEvent(floor: LocationFix, extra: ChangeExtra) {
        resetParticles()
    }

    /**
     * Clears on the calling thread, while resetParticles queues the same clearing through execute.
     */
    override fun doStop() {
        this.particleSet.points.clear()
        this.particleSet.index = 0
    }

    override fun onStart2() {
        resetParticles()
    }

    fun resetParticles() {
        execute { clearParticles() }
    }

    private fun tryPickParticlePoint(
        onNone: () -> Unit,
        onPoint: (Point) -> Unit
    ) {
        // With no current environment the method returns before calling either callback, so
        // callers get no answer at all.
        val positioningState = state.sampler.currentEnvironment ?: return
        if (FloorChangeUtil.isFloorChanging(positioningState)) {
            val set = particleSet
            val pick: Pair<Point?, Boolean>
            if (set.points.isNotEmpty()) {
                val now = System.currentTimeMillis()
                // at most one particle point every 3 seconds, taken round-robin
                if (now - set.lastPickTime < 3000L) {
                    pick = null to true
                } else {
                    set.lastPickTime = now
                    // The modulo keeps the growing index in range. For example, with 3 points and
                    // index 4 this takes points[1] and leaves index at 5.
                    val next = set.points[set.index % set.points.size]
                    set.index++
                    pick = next to true
                }
            } else {
                pick = null to false
            }
            // An empty set (available false) and a throttled pick (null point) both end in onNone.
            val (point, available) = pick
            if (!available) {
                onNone()
            } else if (point == null) {
                onNone()
            } else {
                onPoint(point)
            }
        } else {
            onNone()
        }
    }

    private fun generateParticles(
        floor: LocationFix,
        location: BluePoint,
        extra: ChangeExtra
    ) {
        // If the area, the connectors or the building level is missing, the method returns early.
        // Listeners are not notified and the earlier points stay in place.
        val areas = state.estimator.pendingCache.getIfPresent(floor.position)
        val area = areas?.get(floor)
        var connectors = state.estimator.getRoutesByTarget(floor)
        if (area == null || connectors == null) {
            return
        }
        if (state.sampler.travelMode == AccessibilityMode.WHEELCHAIR) {
            connectors = connectors.filter { it.type == ConnectorType.ELEVATOR }.toSet()
        }
        val building = state.estimator.levelCache.getIfPresent(floor.position) ?: return
        val positions = connectors.filter { it.allowsMovement(extra, building) }.map { it.location }
        // The filtered connector locations are sorted with DistanceComparator relative to
        // location, and only the first five are kept.
        var candidates = positions.toList().sortedWith(DistanceComparator(location)).take(5)
        if (candidates.isEmpty()) {
            // no usable connector: scatter up to 4 random points around the location inside the floor area
            val origin = Point.fromLngLat(location.longitude, location.latitude)
            val generated = ArrayList<Point>()
            // Tries at most 1000 random offsets and keeps those that fall inside the area, so the
            // result can hold fewer than four points, or none, and the set is then left empty.
            for (i in 0 until 1000) {
                val point = GeoMath.randomOffset(origin, 17.31, Random(Random.nextLong()))
                if (GeoMath.isPointInMultiPolygon(point, area.shape)) {
                    generated.add(point)
                    if (generated.size >= 4) {
                        break
                    }
                }
            }
            candidates = generated
        }
        particleSet.points.clear()
        particleSet.points.addAll(candidates)
        particleSet.index = 0
        // Each listener is cast to ParticlesListener, so registering any other listener type makes
        // this throw ClassCastException.
        for (observer in eventListeners) {
            (observer as ParticlesListener).onParticlesChanged(candidates)
        }
    }

    private fun clearParticles() {
        this.particleSet.points.clear()
        this.particleSet.index = 0
    }
}
