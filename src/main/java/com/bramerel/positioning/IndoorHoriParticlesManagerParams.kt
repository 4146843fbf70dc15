package com.bramerel.positioning

/**
 * Data class: equality and hash follow the list contents.
 */
data class IndoorHoriParticlesManagerParams(val validParticleStates: List<BramerelParticleImpl>) {
    fun logState() {
        validParticleStates.toString()
    }
}
