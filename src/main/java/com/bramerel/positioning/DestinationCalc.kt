package com.bramerel.positioning

import org.maplibre.geojson.Point
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * The point reached from start after distance along bearing (degrees clockwise from north) on a
 * sphere of the earth's mean radius, as Turf's destination does. Only "meters" is a unit here;
 * any other gives null.
 */
object DestinationCalc {
    private const val EARTH_RADIUS_METERS = 6371008.8

    fun offset(start: Point, distance: Double, bearing: Float, units: String): Point? {
        if (units != "meters") return null
        val lat1 = Math.toRadians(start.latitude())
        val lon1 = Math.toRadians(start.longitude())
        val angle = distance / EARTH_RADIUS_METERS
        val theta = Math.toRadians(bearing.toDouble())
        val lat2 = asin(sin(lat1) * cos(angle) + cos(lat1) * sin(angle) * cos(theta))
        val lon2 = lon1 + atan2(sin(theta) * sin(angle) * cos(lat1), cos(angle) - sin(lat1) * sin(lat2))
        return Point.fromLngLat(Math.toDegrees(lon2), Math.toDegrees(lat2))
    }
}
