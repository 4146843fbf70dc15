package com.bramerel.positioning

import org.maplibre.geojson.Point

/**
 * The candidate points IndoorParticlesManager hands out in turn, and when it last handed one out.
 */
class WifiReadingSet {
    val points = ArrayList<Point>()
    @Volatile
    var index = 0
    @Volatile
    var lastPickTime = 0L
}
