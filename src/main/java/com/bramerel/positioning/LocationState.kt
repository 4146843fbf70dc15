package com.bramerel.positioning

import Jama.Matrix

/**
 * Mean and covariance of an estimate, both held as mutable Jama Matrix objects.
 */
data class LocationState(
    val mean: Matrix,
    val covariance: Matrix
)
