package com.bramerel.positioning

data class Floor(
    val id: LocationFix,
    val ordinal: Int,
    val code: String,
    val type: FloorKind,
) {
    // Floors are identified by their id alone
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Floor
        return id == other.id
    }

    /**
     * Hashes on id only, matching equals, so same-id floors act as one key.
     */
    override fun hashCode(): Int = id.hashCode()
}
