package com.bramerel.positioning

/**
 * `PositioningResult` 类表示综合定位结果。
 * 它包含主要的定位点以及可选的Wi-Fi定位结果。
 *
 * This class represents the result of a positioning operation.
 * It holds the primary location fix and an optional
 * result from Wi-Fi positioning.
 *
 * @property bluePoint 主要的定位结果。
 *                     The primary location fix.
 * @property wifiResult 可空的 Wi-Fi 定位结果。
 *                      The nullable Wi-Fi positioning result.
 */

class PositioningResult(
    @JvmField val bluePoint: BluePoint,
    @JvmField val wifiResult: WifiPositioningResult?
) {
    /**
     * Equality covers both fields, and a null wifiResult equals only another null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PositioningResult) return false

        if (bluePoint != other.bluePoint) return false
        if (wifiResult != other.wifiResult) return false

        return true
    }

    override fun hashCode(): Int {
        var result = bluePoint.hashCode()
        // A null wifiResult hashes as 0, which keeps hashCode consistent with equals.
        result = 31 * result + (wifiResult?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PositioningResult(bluePoint=$bluePoint, wifiPositioningResult=$wifiResult)"
    }
}
