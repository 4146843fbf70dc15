/*
 * Stateless geometry helpers on longitude/latitude points: angle normalising and wrapping, planar
 * segment intersection, random and bearing offsets, spherical distance with a fixed mean earth
 * radius, sensor azimuth, and slippy-map tile edges.
 */
package com.bramerel.positioning

import android.hardware.SensorManager
import com.google.common.collect.Range
import org.maplibre.geojson.Feature
import org.maplibre.geojson.LineString
import org.maplibre.geojson.MultiPolygon
import org.maplibre.geojson.Point
import org.maplibre.geojson.Polygon
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh
import kotlin.math.sqrt
import kotlin.random.Random

object GeoMath {
    /**
     * Holds π; randomOffset and tileLatitude use it.
     */
    private val METERS_2: Double = 3.141592653589793
    private val DEGREES_180: Double = 180.0

    /**
     * Maps any angle into (0, 360], with a multiple of 360 becoming 360: −90 gives 270, and 720
     * gives 360.
     */
    @JvmStatic fun normalizeAngle360(angle: Float): Float = (((angle % 360f) + 360f) % 360f).takeIf { it != 0f } ?: 360f

    /**
     * Returns the smallest absolute gap between two angles, in [0, 180]: 350 and 10 give 340, then
     * −20, then 20.
     */
    fun angleDifference(a: Float, b: Float): Float {
        var diff = a - b
        while (diff < -180f) diff += 360f
        while (diff > 180f) diff -= 360f
        return kotlin.math.abs(diff)
    }

    /**
     * Splits an arc into closed ranges. If it does not cross 0, one range results. Otherwise two
     * result: start 300, end 30, clockwise gives [300, 360] and [0, 30].
     */
    fun angleRanges(start: Float, end: Float, clockwise: Boolean): List<Range<Float>> =
        when {
            start == end -> listOf(Range.closed(start, end))
            (start < end && clockwise) || (start > end && !clockwise) -> listOf(
                Range.closed(
                    start.coerceAtMost(end),
                    start.coerceAtLeast(end)
                )
            )

            else -> listOf(
                Range.closed(start.coerceAtLeast(end), 360f),
                Range.closed(0f, start.coerceAtMost(end)),
            )
        }

    /**
     * Treats longitude/latitude as planar x/y and returns the first crossing found over all
     * segment pairs, or null. Touching endpoints count, because 0 and 1 are inclusive bounds.
     */
    fun segmentIntersection(first: LineString, second: LineString): Point? {
        for (a in 0 until first.coordinates().size - 1) {
            for (b in 0 until second.coordinates().size - 1) {

                val a1 = first.coordinates()[a]
                val a2 = first.coordinates()[a + 1]
                val b1 = second.coordinates()[b]
                val b2 = second.coordinates()[b + 1]

                val x1 = a1.longitude()
                val y1 = a1.latitude()
                val x2 = a2.longitude()
                val y2 = a2.latitude()
                val x3 = b1.longitude()
                val y3 = b1.latitude()
                val x4 = b2.longitude()
                val y4 = b2.latitude()

                // Zero for parallel or collinear segments, so overlapping collinear segments are
                // skipped rather than reported.
                val denominator = ((y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1))

                // Lines are parallel
                if (denominator == 0.0) {
                    continue
                }

                // ua and ub are the fractions along each segment where the infinite lines meet.
                val ua = ((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3)) / denominator
                val ub = ((x2 - x1) * (y1 - y3) - (y2 - y1) * (x1 - x3)) / denominator

                // Is intersection along the segments
                if (ua < 0 || ua > 1 || ub < 0 || ub > 1) {
                    continue
                }

                // Return a point with the x and y coordinates of the intersection
                val x = x1 + ua * (x2 - x1)
                // Both coordinates are interpolated along the first segment only.
                val y = y1 + ua * (y2 - y1)

                return Point.fromLngLat(x, y)
            }
        }
        return null
    }

    /**
     * Moves the point in a uniformly random direction by |N(0,1)| × radiusMeters, so about 68% of
     * results fall within radiusMeters.
     */
    @JvmStatic fun randomOffset(point: Point, radiusMeters: Double, random: Random): Point {
        val lat1Rad = Math.toRadians(point.latitude())
        val lon1Rad = Math.toRadians(point.longitude())

        // Random angle between 0 and 2*pi
        val angle = random.nextDouble() * 2 * METERS_2
        val seed = random.nextLong()
        // A fresh java.util.Random is seeded from random, so a seeded random reproduces the same
        // distance.
        val radius = Math.abs(java.util.Random(seed).nextGaussian() * 1.0 + 0.0) * radiusMeters
        val latRadius = radius / earthRadiusMeters
        // Spherical destination formula: angular distance radius/R from the start along bearing
        // angle.
        val lat2 = asin(
            sin(lat1Rad) * cos(latRadius) + cos(lat1Rad) * sin(
                latRadius
            ) * cos(angle)
        )
        val lon2 = lon1Rad + atan2(
            sin(angle) * sin(latRadius) * cos(lat1Rad),
            cos(latRadius) - sin(lat1Rad) * sin(lat2)
        )
        val longitude = Math.toDegrees(lon2)
        val latitude = Math.toDegrees(lat2)
        return Point.fromLngLat(longitude, latitude)
    }

    fun distanceMeters(a: Point, b: Point): Double = haversine(a.latitude(), a.longitude(), b.latitude(), b.longitude())

    /**
     * Great-circle distance in meters, computed as 2R·asin(√h), where R is earthRadiusMeters.
     */
    @JvmStatic fun haversine(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val phi1 = Math.toRadians(lat1)
        val phi2 = Math.toRadians(lat2)
        val deltaLambda = Math.toRadians(lon1 - lon2)
        val deltaPhi = phi1 - phi2
        val sinPhi = sin(deltaPhi / 2)
        val sinLambda = sin(deltaLambda / 2)
        val haversine = cos(phi2) * cos(phi1) * sinLambda * sinLambda + sinPhi * sinPhi
        return asin(sqrt(haversine)) * (earthRadiusMeters * 2)
    }

    /**
     * Returns the azimuth from getOrientation in degrees, within −180..180.
     */
    @JvmStatic fun azimuthFromRotationVector(values: FloatArray): Float {
        val matrix = FloatArray(9)
        SensorManager.getRotationMatrixFromVector(matrix, values)
        val orientation = FloatArray(3)
        SensorManager.getOrientation(matrix, orientation)
        val orientationRad = orientation[0].toDouble()
        return Math.toDegrees(orientationRad).toFloat()
    }

    /**
     * Web Mercator north edge of tile row tileY: at zoom 1, row 1 gives sinh(0) = 0, so 0°.
     */
    @JvmStatic fun tileLatitude(tileY: Int, zoom: Int): Double {
        return Math.toDegrees(
            atan(
                sinh(
                    METERS_2 - 2.0 * Math.PI * tileY / 2.0.pow(
                        zoom.toDouble()
                    )
                )
            )
        )
    }

    /**
     * Web Mercator west edge of tile column tileX: at zoom 1, column 1 gives 0.5·360 − 180 = 0°.
     */
    @JvmStatic fun tileLongitude(tileX: Int, zoom: Int): Double {
        return tileX / 2.0.pow(zoom.toDouble()) * 360.0 - DEGREES_180
    }

    fun isPointInPolygon(point: Point, polygon: Polygon): Boolean {
        return GeometryOps.isPointInPolygon(point, polygon)
    }

    fun isPointInMultiPolygon(point: Point, polygon: MultiPolygon): Boolean {
        return GeometryOps.isPointInMultiPolygon(point, polygon)
    }

    /**
     * A negative distance is passed as its magnitude with 180 added to headingRad; the !! throws
     * if DestinationCalc.offset returns null.
     */
    @JvmStatic fun offsetPoint(start: Point, distanceMeters: Double,headingRad:Float): Point {
        return if (distanceMeters >= 0) {
            DestinationCalc.offset(start, distanceMeters, headingRad, "meters")!!
        } else {
            DestinationCalc.offset(start, -distanceMeters, headingRad + 180f, "meters")!!
        }
    }

    /**
     * Throws if the feature's geometry is null or not a LineString.
     */
    fun featureLine(feature: Feature): LineString {
        val line = feature
        return line.geometry() as LineString
    }

    /**
     * Mean earth radius shared by haversine and randomOffset.
     */
    private val earthRadiusMeters: Double = 6371008.7714
}
