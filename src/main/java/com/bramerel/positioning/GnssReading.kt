/*
 * Holds one batch of GNSS measurements as a Timestamped value. Like the accelerometer reading,
 * getTime returns scannedTimestamp, getOffset returns timestamp, and withTime replaces only
 * timestamp. The measurement list is compared element by element, and its hash is consistent with
 * that comparison.
 */
package com.bramerel.positioning

class GnssReading(
    val timestamp: Long,
    val systemTime: Long,
    val scannedTimestamp: Long,
    val gnssMeasurements: List<*>
) : Timestamped {
    /**
     * The copy refers to the same measurement list.
     */
    override fun withTime(newTimestamp: Long): Timestamped =
        GnssReading(newTimestamp, systemTime, scannedTimestamp, gnssMeasurements)

    override fun getTime(): Long = scannedTimestamp

    override fun getOffset(): Long = timestamp

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GnssReading) return false

        if (timestamp != other.timestamp) return false
        if (systemTime != other.systemTime) return false
        if (scannedTimestamp != other.scannedTimestamp) return false
        // List equality compares elements in order, so the same measurements in a different order
        // are not equal.
        if (gnssMeasurements != other.gnssMeasurements) return false

        return true
    }

    override fun hashCode(): Int {
        var result = timestamp.hashCode() * 31
        result = HashUtils.hashCombine(systemTime, result, 31)
        result = HashUtils.hashCombine(scannedTimestamp, result, 31)
        // Uses the list's own hash, which depends on element order just as equals does.
        result = gnssMeasurements.hashCode() + result
        return result
    }

    override fun toString(): String {
        return "GnssReading(" +
            "timestamp=$timestamp, systemTime=$systemTime, scannedTimestamp=$scannedTimestamp, " +
            "gnssMeasurements=$gnssMeasurements" +
            ")"
    }
}
