/*
 * Records one step's movement as a bearing, a length and the step reading's offset timestamp, and
 * keeps hashCode consistent with the timestamp-only equality.
 */
package com.bramerel.positioning

class Displacement(val bearing: Float, @JvmField val length: Double, val timestamp: Long) {

    // Displacements are identified by their timestamp alone
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Displacement
        return timestamp == other.timestamp
    }

    override fun hashCode(): Int = timestamp.hashCode()

    override fun toString(): String =
        "Displacement(bearing=$bearing, length=$length, timestamp=$timestamp)"
}
