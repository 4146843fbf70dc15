/*
 * Gson reply with availability under "state" and use state under "useState".
 */
package com.bramerel.positioning.core.remote.pojo

import com.google.gson.annotations.SerializedName

data class SiStateResponse(
    val state: SiState,
    @SerializedName("useState")
    val useState: SiReadyState,
)
