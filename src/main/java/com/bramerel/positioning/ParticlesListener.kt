package com.bramerel.positioning

import org.maplibre.geojson.Point

/**
 * Told the candidate points IndoorParticlesManager generated for a floor change.
 */
interface ParticlesListener : Listener {
    fun onParticlesChanged(points: List<Point>) {}
}
