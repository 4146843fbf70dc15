/*
 * Holds one WiFi scan as an insertion-ordered map from MAC address to signal attributes, along
 * with its times and a partial-duplicate flag. getTime reports scannedTimestamp. withTime rebuilds
 * the reading through copyWithTimestamp, which changes only timestamp, the value getOffset
 * returns.
 */
package com.bramerel.positioning

class WifiReading(
    @JvmField val timestamp: Long,
    scannedTimestamp: Long,
    macAddressSignalAttributesMap: LinkedHashMap<MacAddress, SignalAttributes>,
    isPartialDuplicated: Boolean
) : Timestamped {
    val scannedTimestamp: Long = scannedTimestamp
    /**
     * Always -1 for every instance. It appears in hashCode and toString but not in equals, which
     * stays consistent because the value never varies.
     */
    val systemTime: Long = -1
    @JvmField val macAddressSignalAttributesMap: LinkedHashMap<MacAddress, SignalAttributes> = macAddressSignalAttributesMap
    val isPartialDuplicated: Boolean = isPartialDuplicated

    override fun getTime(): Long = this.scannedTimestamp

    override fun withTime(newTime: Long): Timestamped {
        return copyWithTimestamp(this, newTime)
    }

    override fun getOffset(): Long = timestamp

    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (other !is WifiReading) return false

        if (timestamp != other.timestamp) return false
        if (scannedTimestamp != other.scannedTimestamp) return false
        // LinkedHashMap equality is ordinary Map equality, so entry order is ignored here even
        // though the map keeps insertion order.
        if (macAddressSignalAttributesMap != other.macAddressSignalAttributesMap) return false
        if (isPartialDuplicated != other.isPartialDuplicated) return false

        return true
    }

    /**
     * Combines the fields with the 31 multiplier. The map's hashCode sums its entry hashes, so
     * order does not affect it either, which matches equals.
     */
    override fun hashCode(): Int {
        var result = timestamp.hashCode()
        result = 31 * result + systemTime.hashCode()
        result = 31 * result + scannedTimestamp.hashCode()
        result = 31 * result + macAddressSignalAttributesMap.hashCode()
        result = 31 * result + isPartialDuplicated.hashCode()
        return result
    }

    override fun toString(): String {
        return "WifiReading(timestamp=$timestamp, systemTime=$systemTime, scannedTimestamp=$scannedTimestamp, macAddressSignalAttributesMap=$macAddressSignalAttributesMap, isPartialDuplicated=$isPartialDuplicated)"
    }

    companion object {
        /**
         * Returns a copy of the given WiFi reading with `timestamp` replaced by [newTimestamp].
         * The signal map is shared, not copied.
         */
        fun copyWithTimestamp(reading: WifiReading, newTimestamp: Long): WifiReading {
            return WifiReading(
                newTimestamp,
                reading.scannedTimestamp,
                reading.macAddressSignalAttributesMap,
                reading.isPartialDuplicated
            )
        }
    }
}
