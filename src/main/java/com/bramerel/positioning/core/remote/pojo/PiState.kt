/*
 * Two-value state; BuildingPiState.isAvailable treats UNAVAILABLE as not available.
 */
package com.bramerel.positioning.core.remote.pojo

enum class PiState {
    AVAILABLE, UNAVAILABLE
}
