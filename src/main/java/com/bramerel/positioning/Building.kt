/*
 * Holds a building's floors under its id; equals and hashCode use only the id, so two instances
 * with different floor lists still compare equal.
 */
package com.bramerel.positioning

class Building(
    @JvmField val id: IndoorBuildingId,
    @JvmField val floors: List<Floor>
) {
    /**
     * Floors keyed by floorId in list order; a duplicate floorId keeps the last floor.
     */
    val floorsById = floors.associateBy { it.floorId }.toMap(LinkedHashMap())
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Building
        return id == other.id
    }

    override fun hashCode(): Int = id.id.hashCode()

    override fun toString(): String = "Building(id=$id, floors=$floors)"

}
