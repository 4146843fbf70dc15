package com.bramerel.positioning.core.remote.pojo

data class SiStateResponse(
    val state: SiState,
    val useState: SiReadyState,
)
