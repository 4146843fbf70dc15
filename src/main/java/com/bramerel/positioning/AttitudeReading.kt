/*
 * Holds one attitude sample with three clocks, a value array and an accuracy, and exposes it as
 * Timestamped. getTime returns scannedTimestamp, getOffset returns timestamp, and withTime returns
 * a copy with only timestamp replaced.
 */
package com.bramerel.positioning

data class AttitudeReading(
    val timestamp: Long,
    val systemTime: Long,
    val scannedTimestamp: Long,
    val values: FloatArray,
    val accuracy: Int
) : Timestamped {
    override fun getTime(): Long = scannedTimestamp
    override fun getOffset(): Long = timestamp

    override fun withTime(timestamp: Long): Timestamped {
        return copy(timestamp = timestamp)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AttitudeReading

        if (timestamp != other.timestamp) return false
        if (systemTime != other.systemTime) return false
        if (scannedTimestamp != other.scannedTimestamp) return false
        // The array is compared by content because a data class's generated equals would compare
        // array references. hashCode uses contentHashCode so that equal readings hash alike.
        if (!values.contentEquals(other.values)) return false
        return accuracy == other.accuracy
    }

    override fun hashCode(): Int {
        var result = timestamp.hashCode()
        result = 31 * result + systemTime.hashCode()
        result = 31 * result + scannedTimestamp.hashCode()
        result = 31 * result + values.contentHashCode()
        result = 31 * result + accuracy
        return result
    }
}
