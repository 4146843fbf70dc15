/*
 * Gson-parsed pair of PiState and PiReadyState, with the same fields as BuildingPiState but
 * without isAvailable.
 */
package com.bramerel.positioning.core.remote.pojo

import com.google.gson.annotations.SerializedName

data class PiStateResponse(
    val state: PiState,
    @SerializedName("useState")
    val useState: PiReadyState,
)
