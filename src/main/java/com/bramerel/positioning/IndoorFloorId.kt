/*
 * Identifies an indoor floor by its id together with a building, which is wrapped as
 * IndoorBuildingId and exposed through getPosition.
 */
package com.bramerel.positioning

import com.google.common.base.Objects

class IndoorFloorId(val floorId: String, buildingId: String) :
    LocationFix {
    @JvmField val building: IndoorBuildingId = IndoorBuildingId(buildingId)
    override fun getSource(): String = floorId

    override fun isIndoor(): Boolean = true

    override fun getPosition(): NamedToggle = building

    /**
     * Equality needs the exact same class and matches on both floorId and building, so the same
     * floor id in two buildings is not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as IndoorFloorId

        return floorId == other.floorId && building == other.building
    }

    override fun hashCode(): Int {
        return Objects.hashCode(floorId, building)
    }

    override fun toString(): String {
        return "IndoorFloorId(id='$floorId', buildingId=${building})"
    }
}
