/*
 * Holds one direction-sensor sample with three timestamps, a value array, a deviation and an
 * accuracy, and implements Timestamped so it can be ordered and re-timed. withTime copies every
 * field except timestamp. getTime returns scannedTimestamp, while getOffset returns timestamp.
 * equals, hashCode and toString are written by hand so the FloatArray is compared, hashed and
 * printed by content rather than by reference.
 */
package com.bramerel.positioning

/**
 * 定向传感器
 */
data class DirectionReading(
    val timestamp: Long,
    val systemTime: Long,
    val scannedTimestamp: Long,
    @JvmField val values: FloatArray,
    val deviation: Float,
    @JvmField val accuracy: Int
) : Timestamped {
    override fun withTime(timestamp: Long): Timestamped {
        // The copy passes the same values array reference, so both readings share one array and a
        // write to it shows in both.
        return DirectionReading(
            timestamp,
            systemTime,
            scannedTimestamp,
            values,
            deviation,
            accuracy
        )
    }

    override fun getTime(): Long {
        return scannedTimestamp
    }

    override fun getOffset(): Long {
        return timestamp
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DirectionReading

        if (timestamp != other.timestamp) return false
        if (systemTime != other.systemTime) return false
        if (scannedTimestamp != other.scannedTimestamp) return false
        if (!values.contentEquals(other.values)) return false
        // deviation is compared with IEEE float equality, so two distinct readings whose deviation
        // is NaN are never equal.
        return deviation == other.deviation && accuracy == other.accuracy
    }

    override fun hashCode(): Int {
        var result = timestamp.hashCode()
        result = 31 * result + systemTime.hashCode()
        result = 31 * result + scannedTimestamp.hashCode()
        result = 31 * result + values.contentHashCode()
        result = 31 * result + deviation.hashCode()
        result = 31 * result + accuracy
        return result
    }

    override fun toString(): String {
        return "DirectionReading(timestamp=" + timestamp + ", systemTime=" + systemTime + ", scannedTimestamp=" + scannedTimestamp + ", values=" +
                values.contentToString() + ", deviation=" + deviation + ", accuracy=" + accuracy + ")"
    }
}
