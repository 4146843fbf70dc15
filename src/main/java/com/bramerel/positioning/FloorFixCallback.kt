package com.bramerel.positioning

/**
 * IndoorPositionController's answer to a given-floor fix: the located result, or the Wi-Fi
 * reading to relocate from (null when the fix gave nothing usable).
 */
class FloorFixCallback(
    private val host: IndoorPositionController,
    private val floors: Set<LocationFix>,
    private val onFixed: (LocationFix, PositioningResult) -> Unit,
    private val onFailed: (WifiReading?) -> Unit
) : OrchestratorListener {
    override fun onFallback(result: PositioningResult) {
        host.execute { onFixed(result.wifiResult?.floorId ?: result.bluePoint.floor, result) }
    }

    override fun onWifiReading(reading: WifiReading) {
        host.execute { onFailed(reading) }
    }

    override fun onInvalid() {
        host.execute { onFailed(null) }
    }
}
