/*
 * Holds one accelerometer sample as a Timestamped value, keeping three times, the axis values and
 * the accuracy. getTime reports scannedTimestamp, getOffset reports timestamp, and withTime
 * replaces only timestamp. Equality, hashing and toString handle the FloatArray by content.
 */
package com.bramerel.positioning

class AccelerometerReading(
    val timestamp: Long,
    val systemTime: Long,
    val scannedTimestamp: Long,
    val values: FloatArray,
    val accuracy: Int
) :
    Timestamped {
    /**
     * The copy gets the new offset field while scannedTimestamp, which getTime returns, stays
     * unchanged; it also passes the same values array on.
     */
    override fun withTime(newTimestamp: Long): Timestamped =
        AccelerometerReading(newTimestamp, systemTime, scannedTimestamp, values, accuracy)

    override fun getTime(): Long {
        return scannedTimestamp
    }

    override fun getOffset(): Long {
        return timestamp
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as AccelerometerReading
        if (timestamp != other.timestamp) return false
        if (systemTime != other.systemTime) return false
        if (scannedTimestamp != other.scannedTimestamp) return false
        // Array equals would compare identity, so contentEquals is used to let two readings with
        // equal axis values match.
        if (!values.contentEquals(other.values)) return false

        return accuracy == other.accuracy
    }

    override fun hashCode(): Int {
        var result = timestamp.hashCode() * 31
        result = HashUtils.hashCombine(systemTime, result, 31)
        result = HashUtils.hashCombine(scannedTimestamp, result, 31)
        // contentHashCode keeps the hash consistent with the contentEquals check in equals.
        result = values.contentHashCode() + result
        result = 31 * result + accuracy
        return result
    }

    override fun toString(): String {
        return "AccelerometerReading(" +
            "timestamp=$timestamp, " +
            "systemTime=$systemTime, " +
            "scannedTimestamp=$scannedTimestamp, " +
            "values=${values.contentToString()}, " +
            "accuracy=$accuracy" +
            ")"
    }

}
