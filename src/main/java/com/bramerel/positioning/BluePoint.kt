/*
 * Immutable position sample pairing a floor fix with latitude, longitude, accuracy and timestamp;
 * toString labels the floor as floorId.
 */
package com.bramerel.positioning

data class BluePoint(
    @JvmField val floor: LocationFix,
    @JvmField val latitude: Double,
    @JvmField val longitude: Double,
    @JvmField val accuracy: Float,
    val timestamp: Long,
) {
    override fun toString(): String =
        "BluePoint(floorId=$floor, latitude=$latitude, longitude=$longitude, accuracy=$accuracy, timestamp=$timestamp)"
}
