/*
 * Summarizes a particle cloud grouped by ResultState: its average position, extent, step-length
 * and bearing statistics, and the particle nearest the center. buildCluster drives the rest. It
 * averages the current points of all states except DEACTIVATED and computes range and bearing
 * statistics only for the states it is given. It then calls maxCornerDistance and scans for the
 * nearest particle over the same non-deactivated particles. Distances come from GeoMath, and no
 * state is kept between calls.
 */
package com.bramerel.positioning

import org.maplibre.geojson.Point
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

internal object GeoStatistics {

    /**
     * Returns true as soon as any non-deactivated state maps to a non-empty collection; missing or
     * empty entries count as no points.
     */
    @JvmStatic fun hasAnyPoints(map: Map<ResultState, Collection<ParticleView>>): Boolean {
        for (state in ResultState.entries) {
            if (state == ResultState.DEACTIVATED) continue
            val collection = map[state]
            if (collection != null && collection.isNotEmpty()) return true
        }
        return false
    }

    fun segmentLength(particle: ParticleView): Double {
        val current = particle.currentPoint
        // Needs a previous point; computeRange returns null before calling this if any particle
        // lacks one.
        val last = particle.lastPoint!!
        return GeoMath.distanceMeters(current, last)
    }

    /**
     * Used as the selector for maxOf in maxCornerDistance.
     */
    fun identity(value: Double): Double = value

    // Circular mean of the bearings and the standard deviation of their angular differences to that mean
    fun circularMeanAndStdDev(list: List<ParticleView>): Pair<Double, Double> {
        val n = list.size
        // A single bearing has no spread, so 0 is returned instead of dividing by n-1 = 0.
        if (n == 1) {
            return GeoMath.normalizeAngle360(list[0].bearing).toDouble() to 0.0
        }
        val list = list.map { it.bearing.toDouble() }
        val degrees = list.map { Math.toRadians(it) }
        val sumSin = degrees.sumOf { sin(it) }
        val sumCos = degrees.sumOf { cos(it) }
        // Averages unit vectors, so bearings wrap: 350° and 10° have sine sum 0 and cosine sum
        // about 1.97, giving a mean of 0°, not 180°.
        val meanX = sumCos / degrees.size
        val meanY = sumSin / degrees.size
        val meanAngleDeg = Math.toDegrees(atan2(meanY, meanX)).toFloat()
        val normalized = GeoMath.normalizeAngle360(meanAngleDeg).toDouble()
        val squaredDiffs = list.map { angle -> GeoMath.angleDifference(angle.toFloat(), normalized.toFloat()).toDouble().pow(2) }
        // Sample deviation divides by n-1: two differences of 10° give sqrt(200 / 1) ≈ 14.1.
        val stddev = sqrt(squaredDiffs.sumOf { it } / (squaredDiffs.size - 1))
        return normalized to stddev
    }

    fun computeRange(list: List<ParticleView>): Pair<Double, Double>? {
        // One particle without a previous point makes the whole range unavailable.
        if (list.any { it.lastPoint == null }) return null
        // One particle gives its own step length with zero spread.
        if (list.size == 1) return GeoMath.distanceMeters(list[0].currentPoint, list[0].lastPoint!!) to 0.0
        return StatisticsUtil.meanAndStdDev(list.map(::segmentLength))
    }

    /**
     * The list picks which states feed the range and bearing statistics. Center, extent and
     * closest particle use every state except DEACTIVATED. Returns null when there are no such
     * particles, or when the chosen states hold none.
     */
    @JvmStatic fun buildCluster(list: List<ResultState>, map: Map<ResultState, Collection<ParticleView>>): ParticlesSummary? {
        val particlesUsed = HashSet<ParticleView>()
        var sumLon = 0.0
        var sumLat = 0.0
        var n = 0

        map.forEach { (st, arr) ->
            if (st == ResultState.DEACTIVATED) return@forEach
            arr.forEach { p ->
                sumLon += p.currentPoint.longitude()
                sumLat += p.currentPoint.latitude()
                n++
                particlesUsed.add(p)
            }
        }
        // With n = 0 these are NaN, but center is then null and the method returns null below.
        val avgLon = sumLon / n
        val avgLat = sumLat / n
        val center = if (n == 0) null else Point.fromLngLat(avgLon, avgLat)

        val now = list.map(map::get)
            .filterNotNull().flatten()

        val range = if (now.isEmpty()) null else computeRange(now)
        val std = if (now.isEmpty()) null else circularMeanAndStdDev(now)

        if (center == null || std == null) return null

        val maxDist = maxCornerDistance(map, center)

        // Linear scan for the particle with the smallest haversine distance to the center; center
        // is non-null only when at least one particle was counted.
        var closestDist = Double.POSITIVE_INFINITY
        var closestParticle: ParticleView? = null
        map.forEach { (st, arr) ->
            if (st == ResultState.DEACTIVATED) return@forEach
            arr.forEach { p ->
                val d = GeoMath.haversine(p.currentPoint.latitude(), p.currentPoint.longitude(), center.latitude(), center.longitude())
                if (d < closestDist) {
                    closestDist = d
                    closestParticle = p
                }
            }
        }
        return ParticlesSummary(center, maxDist, range, std, closestParticle!!)
    }

    /**
     * Bounds the non-deactivated points by latitude and longitude and returns the largest
     * haversine distance from center to the four box corners. This can exceed the distance to any
     * actual particle.
     */
    fun maxCornerDistance(map: Map<ResultState, Collection<ParticleView>>, center: Point): Float {
        var minLon = Double.POSITIVE_INFINITY
        var maxLon = Double.NEGATIVE_INFINITY
        var minLat = Double.POSITIVE_INFINITY
        var maxLat = Double.NEGATIVE_INFINITY
        map.forEach { (st, arr) ->
            if (st == ResultState.DEACTIVATED) return@forEach
            arr.forEach { p ->
                if (p.currentPoint.latitude() > maxLat) maxLat = p.currentPoint.latitude()
                if (p.currentPoint.longitude() > maxLon) maxLon = p.currentPoint.longitude()
                if (p.currentPoint.latitude() < minLat) minLat = p.currentPoint.latitude()
                if (p.currentPoint.longitude() < minLon) minLon = p.currentPoint.longitude()
            }
        }
        return listOf(
            GeoMath.haversine(maxLat, maxLon, center.latitude(), center.longitude()),
            GeoMath.haversine(maxLat, minLon, center.latitude(), center.longitude()),
            GeoMath.haversine(minLat, maxLon, center.latitude(), center.longitude()),
            GeoMath.haversine(minLat, minLon, center.latitude(), center.longitude())
        ).maxOf(::identity).toFloat()
    }

}
