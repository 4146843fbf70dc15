/*
 * Describes one floor of a building with ordinal, code and kind; equality and hashing use only
 * floorId, so floors differing in other fields still match.
 */
package com.bramerel.positioning

data class Floor(
    @JvmField val floorId: LocationFix,
    val ordinal: Int,
    val code: String,
    val type: FloorKind,
) {
    // Floors are identified by their id alone
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Floor
        return floorId == other.floorId
    }

    override fun hashCode(): Int = floorId.hashCode()
}
