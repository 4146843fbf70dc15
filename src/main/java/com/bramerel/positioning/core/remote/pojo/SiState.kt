/*
 * Values of SiStateResponse's state field: AVAILABLE or UNAVAILABLE.
 */
package com.bramerel.positioning.core.remote.pojo

enum class SiState {
    AVAILABLE, UNAVAILABLE
}
