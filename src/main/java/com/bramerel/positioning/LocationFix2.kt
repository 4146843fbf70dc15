package com.bramerel.positioning

data class LocationFix2(
    val floor: LocationFix,
    val latitude: Double,
    val longitude: Double,
    val accuracy: Float,
    val timestamp: Long,
) {
    /**
     * Printed as BluePoint, the name this fix goes by in PositioningResult.bluePoint.
     */
    override fun toString(): String =
        "BluePoint(floorId=$floor, latitude=$latitude, longitude=$longitude, accuracy=$accuracy, timestamp=$timestamp)"
}
