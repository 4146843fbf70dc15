/*
 * Holds a location estimate as a Jama mean matrix and covariance matrix.
 */
package com.bramerel.positioning

import Jama.Matrix

data class LocationState(
    @JvmField val mean: Matrix,
    @JvmField val covariance: Matrix
)
