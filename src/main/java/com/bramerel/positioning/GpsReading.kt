/*
 * Immutable GPS sample. getTime reports scannedTimestamp, while withTime replaces only timestamp,
 * which is the value getOffset returns.
 */
package com.bramerel.positioning

data class GpsReading(
    val timestamp: Long,
    val systemTime: Long,
    val scannedTimestamp: Long,
    @JvmField val location: LocationData
) : Timestamped {
    override fun getTime(): Long = scannedTimestamp

    override fun withTime(newTime: Long): Timestamped {
        return copy(timestamp = newTime)
    }

    override fun getOffset(): Long = timestamp
}
