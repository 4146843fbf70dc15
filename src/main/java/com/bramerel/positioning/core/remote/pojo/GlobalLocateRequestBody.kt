/*
 * Request body that holds only a list of WiFiData entries.
 */
package com.bramerel.positioning.core.remote.pojo

data class GlobalLocateRequestBody(
    val wifiDataList: List<WiFiData>,
)
