/*
 * Pairs a PiState with a PiReadyState; isAvailable is true only when state is not UNAVAILABLE and
 * useState is not INACTIVE.
 */
package com.bramerel.positioning.core.remote.pojo

data class BuildingPiState(
    val state: PiState,
    val useState: PiReadyState,
) {
    
    val isAvailable: Boolean get() {
        return state != PiState.UNAVAILABLE && useState != PiReadyState.INACTIVE
    }
}
