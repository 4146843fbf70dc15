package com.bramerel.positioning

/**
 * AndroidCheckList turns ordinal 1 into NO_WIFI_SERVICE and ordinal 3 into WIFI_SCAN_DISABLED.
 */
enum class WifiScanMode {
    WIFI_SCAN_ENABLE, WIFI_SCAN_NO_PROVIDER, WIFI_SCAN_NO_SERVICE, WIFI_SCAN_DISABLE, WIFI_SCAN_NO_PERMISSION
}
