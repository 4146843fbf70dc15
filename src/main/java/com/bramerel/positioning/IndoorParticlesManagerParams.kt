/*
 * Holds the result states that count as valid for particles, plus a virtual fence length that
 * defaults to 4.0.
 */
package com.bramerel.positioning

data class IndoorParticlesManagerParams(
    val validParticleStates: List<ResultState>,
    val virtualFenceLength: Double = 4.0
) {
    fun logStates() {
        validParticleStates.toString()
    }
}
