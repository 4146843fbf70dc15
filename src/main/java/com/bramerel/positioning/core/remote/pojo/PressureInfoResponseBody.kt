package com.bramerel.positioning.core.remote.pojo

data class PressureInfoResponseBody(
    val pressureMap: Array<DoubleArray>,
)
