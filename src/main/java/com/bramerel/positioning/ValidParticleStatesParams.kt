/*
 * Wraps a list of result states in a data class with value equality.
 */
package com.bramerel.positioning

data class ValidParticleStatesParams(val validParticleStates: List<ResultState>) {
    fun logState() {
        validParticleStates.toString()
    }
}
