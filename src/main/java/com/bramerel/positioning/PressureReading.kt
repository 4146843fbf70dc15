/*
 * Holds one pressure reading and exposes it as Timestamped, with scannedTimestamp as its time and
 * timestamp as its offset. Equality, hashing and toString treat the float array by its contents,
 * so two readings with equal values in separate arrays are equal and hash alike.
 */
package com.bramerel.positioning

/**
 * Raw pressure sensor reading.
 */
class PressureReading(
    @JvmField val timestamp: Long,
    val systemTime: Long,
    val scannedTimestamp: Long,
    val values: FloatArray,
    val accuracy: Int
) : Timestamped {
    override fun getTime(): Long = scannedTimestamp
    override fun getOffset(): Long = timestamp
    /**
     * Only timestamp, the offset, is replaced, so getTime of the copy still returns the original
     * scannedTimestamp; the values array is passed on, not copied.
     */
    override fun withTime(time: Long): Timestamped {
        return PressureReading(time, systemTime, scannedTimestamp, values, accuracy)
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // The class must match exactly, so an instance of another Timestamped type is never equal.
        if (o == null || javaClass != o.javaClass) return false

        val reading = o as PressureReading
        if (timestamp != reading.timestamp) return false
        if (systemTime != reading.systemTime) return false
        if (scannedTimestamp != reading.scannedTimestamp) return false
        if (!values.contentEquals(reading.values)) return false
        return accuracy == reading.accuracy
    }

    override fun hashCode(): Int {
        // The hash folds in the same five fields that equals compares, in the same order, which
        // keeps equal readings at equal hashes.
        var result = java.lang.Long.hashCode(timestamp) * 31
        result = HashUtils.hashCombine(
            systemTime,
            result,
            31
        )
        result = HashUtils.hashCombine(
            scannedTimestamp,
            result,
            31
        )
        result = (values.contentHashCode() + result) * 31
        result += accuracy
        return result
    }

    override fun toString(): String {
        return "PressureReading(timestamp=$timestamp, systemTime=$systemTime, scannedTimestamp=$scannedTimestamp, values=${values.contentToString()}, accuracy=$accuracy)"
    }
}
