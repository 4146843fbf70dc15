/*
 * Pairs a SiState with a SiReadyState; isAvailable is true only when state is not UNAVAILABLE and
 * useState is not SiReadyState.INACTIVE.
 */
package com.bramerel.positioning.core.remote.pojo

data class BuildingSiState(
    val state: SiState,
    val useState: SiReadyState,
) {
    
    val isAvailable: Boolean get() {
        return state != SiState.UNAVAILABLE && useState != SiReadyState.INACTIVE
    }
}
