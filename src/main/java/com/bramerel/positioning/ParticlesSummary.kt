/*
 * Bundles a particle-set summary: mean point, accuracy, step-length and bearing mean/std pairs,
 * and the best particle; step-length stats may be null.
 */
package com.bramerel.positioning

import org.maplibre.geojson.Point

data class ParticlesSummary(
    @JvmField val meanLatLon: Point,
    @JvmField val accuracy: Float,
    @JvmField val stepLengthMeanAndStd: Pair<Double, Double>?,
    @JvmField val bearingMeanAndStd: Pair<Double, Double>,
    @JvmField val bestParticle: ParticleView
)
