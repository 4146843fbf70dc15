/*
 * Two-value use state; BuildingPiState.isAvailable treats INACTIVE as not available.
 */
package com.bramerel.positioning.core.remote.pojo

enum class PiReadyState {
    ACTIVE, INACTIVE
}
