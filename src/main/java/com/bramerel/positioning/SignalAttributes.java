/*
 * Immutable record of one scanned signal's strength, frequency and two timestamps, with value
 * equality over all four fields.
 */
package com.bramerel.positioning;

/**
 * Attributes of a scanned signal.
 *
 * @param rssi received signal strength indicator
 * @param frequency the frequency of the signal
 * @param systemTime the system time
 * @param scannedTimestamp the time of the scan
 */
public final class SignalAttributes {
    public final int rssi;
    public final int frequency;
    public final long systemTime;
    public final long scannedTimestamp;

    public SignalAttributes(int rssi, int frequency, long systemTime, long scannedTimestamp) {
        this.rssi = rssi;
        this.frequency = frequency;
        this.systemTime = systemTime;
        this.scannedTimestamp = scannedTimestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SignalAttributes)) return false;

        SignalAttributes that = (SignalAttributes) o;

        // Every field must match, so two scans of the same signal taken at different times are
        // unequal.
        if (rssi != that.rssi) return false;
        if (frequency != that.frequency) return false;
        if (systemTime != that.systemTime) return false;
        return scannedTimestamp == that.scannedTimestamp;
    }

    @Override
    public int hashCode() {
        // Folds fields in a 31-multiplier chain: rssi -60 and frequency 2412 give -60*31 = -1860,
        // then (2412 - 1860)*31 = 17112, before systemTime and scannedTimestamp are combined.
        int result = Integer.hashCode(rssi) * 31;
        result = (Integer.hashCode(frequency) + result) * 31;
        result = HashUtils.hashCombine(systemTime, result, 31);
        // Equal objects share all four fields and so get equal hashes.
        return Long.hashCode(scannedTimestamp) + result;
    }

    @Override
    public String toString() {
        return "SignalAttributes("
                + "rssi=" + rssi
                + ", "
                + "frequency=" + frequency
                + ", "
                + "systemTime=" + systemTime
                + ", "
                + "scannedTimestamp=" + scannedTimestamp
                + ")";
    }
}
