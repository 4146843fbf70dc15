/*
 * Holds one magnetometer sample with its three times and an accuracy, and implements Timestamped
 * like the other reading types.
 */
package com.bramerel.positioning

class MagneticFieldReading(
    val timestamp: Long,
    val systemTime: Long,
    val scannedTimestamp: Long,
    val values: FloatArray,
    val accuracy: Int
) : Timestamped {
    override fun getTime(): Long = scannedTimestamp

    /**
     * Only timestamp changes, and the values array is handed on as the same reference, so both
     * readings share it.
     */
    override fun withTime(newTime: Long): Timestamped {
        return MagneticFieldReading(newTime, systemTime, scannedTimestamp, values, accuracy)
    }

    override fun getOffset(): Long = timestamp

    /**
     * contentEquals compares array elements, so two readings whose values arrays are separate
     * objects with the same numbers are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MagneticFieldReading

        if (timestamp != other.timestamp) return false
        if (systemTime != other.systemTime) return false
        if (scannedTimestamp != other.scannedTimestamp) return false
        if (!values.contentEquals(other.values)) return false
        if (accuracy != other.accuracy) return false

        return true
    }

    /**
     * Uses the 31-multiplier scheme over the same fields as equals, with contentHashCode on the
     * array so that it stays consistent with contentEquals.
     */
    override fun hashCode(): Int {
        var result = timestamp.hashCode()
        result = 31 * result + systemTime.hashCode()
        result = 31 * result + scannedTimestamp.hashCode()
        result = 31 * result + values.contentHashCode()
        result = 31 * result + accuracy
        return result
    }

    override fun toString(): String {
        return "MagneticFieldReading(timestamp=$timestamp, systemTime=$systemTime, scannedTimestamp=$scannedTimestamp, values=${values.contentToString()}, accuracy=$accuracy)"
    }
}
