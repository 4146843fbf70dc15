/*
 * Request body carrying a WiFiData list together with a list of floor id strings.
 */
package com.bramerel.positioning.core.remote.pojo

data class GivenFloorsFixRequestBody(
    val wifiDataList: List<WiFiData>,
    val floorIdList: List<String>,
)
