/*
 * One Wi-Fi reading: an access point's BSSID and its RSSI.
 */
package com.bramerel.positioning.core.remote.pojo

data class WiFiData(
    val bssid: String,
    val rssi: Int,
)
