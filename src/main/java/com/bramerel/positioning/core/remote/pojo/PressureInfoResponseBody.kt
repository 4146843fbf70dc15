/*
 * Gson fills pressureMap from the JSON as rows of doubles.
 */
package com.bramerel.positioning.core.remote.pojo

import com.google.gson.annotations.SerializedName

data class PressureInfoResponseBody(
    @SerializedName("pressureMap")
    val pressureMap: Array<DoubleArray>,
)
