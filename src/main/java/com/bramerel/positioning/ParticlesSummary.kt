package com.bramerel.positioning

import org.maplibre.geojson.Point

/**
 * Each pair holds mean, then standard deviation; step length may be null.
 */
data class ParticlesSummary(
    val meanLatLon: Point,
    val accuracy: Float,
    val stepLengthMeanAndStd: Pair<Double, Double>?,
    val bearingMeanAndStd: Pair<Double, Double>,
    val bestParticle: ParticleView
)
