/*
 * Pairs an accelerometer vector with a gravity vector taken at one timestamp.
 */
package com.bramerel.positioning

data class SyncedAccAndGravity(
    val accValues: FloatArray,
    val gravityValues: FloatArray,
    val timestamp: Long
) {
    /**
     * Overrides the data-class equals so that both arrays are compared by content rather than by
     * reference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SyncedAccAndGravity

        if (!accValues.contentEquals(other.accValues)) return false
        if (!gravityValues.contentEquals(other.gravityValues)) return false
        if (timestamp != other.timestamp) return false

        return true
    }

    /**
     * Uses contentHashCode on both arrays so that equal contents hash alike, matching equals.
     */
    override fun hashCode(): Int {
        var result = accValues.contentHashCode()
        result = 31 * result + gravityValues.contentHashCode()
        result = 31 * result + timestamp.hashCode()
        return result
    }

    override fun toString(): String {
        return "SyncedAccAndGravity(accValues=${accValues.contentToString()}, gravityValues=${gravityValues.contentToString()}, timestamp=$timestamp)"
    }
}
