/*
 * Immutable game-rotation-vector sample that implements Timestamped, with equality based on array
 * contents.
 */
package com.bramerel.positioning

data class GameRotationVectorReading(
    val timestamp: Long,
    val systemTime: Long,
    val scannedTimestamp: Long,
    @JvmField val values: FloatArray,
    @JvmField val accuracy: Int
) : Timestamped {
    /**
     * getTime reports scannedTimestamp while getOffset reports timestamp; withTime copies with a
     * new timestamp, so only getOffset changes on the copy.
     */
    override fun getTime(): Long = this.scannedTimestamp
    override fun withTime(timestamp: Long): Timestamped = copy(timestamp = timestamp)

    override fun getOffset(): Long {
        return this.timestamp
    }

    /**
     * Overridden because a data class compares a FloatArray by reference; readings with equal
     * values compare equal here, and hashCode matches.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GameRotationVectorReading

        if (timestamp != other.timestamp) return false
        if (systemTime != other.systemTime) return false
        if (scannedTimestamp != other.scannedTimestamp) return false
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
