/*
 * Holds a table of pressure values between pairs of floors in one building. Rows and columns
 * follow the order of building.floors. lookupPressure maps two floor ids to their positions and
 * returns that cell, while equality and hashing use only the building id and the table contents.
 */
package com.bramerel.positioning

import java.util.Arrays

class PressureInfo(
    @JvmField val building: Building,
    @JvmField val pressureMap: Array<DoubleArray>
) {

    /**
     * Returns null when either floor belongs to another building or is missing from the floor
     * list. For example, with floors [A, B, C], from B to C reads pressureMap[1][2]; the table
     * must be at least as large as the floor list.
     */
    fun lookupPressure(from: LocationFix, to: LocationFix): Double? {
        if (from.position != building.id || to.position != building.id) {
            return null
        }
        val iterator = building.floors.iterator()
        var fromIndex = 0
        while (true) {
            if (!iterator.hasNext()) {
                fromIndex = -1
                break
            }
            if (iterator.next().floorId == from) {
                break
            }
            fromIndex++
        }
        val toIterator = building.floors.iterator()
        var toIndex = 0
        while (true) {
            if (!toIterator.hasNext()) {
                toIndex = -1
                break
            }
            if (toIterator.next().floorId == to) {
                break
            }
            toIndex++
        }
        if (fromIndex == -1 || toIndex == -1) {
            building.id.toString()
            return null
        }
        return pressureMap[fromIndex][toIndex]
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other?.javaClass != PressureInfo::class.java) {
            return false
        }
        val info = other as PressureInfo
        if (building.id != info.building.id) {
            return false
        }
        return pressureMap.contentDeepEquals(info.pressureMap)
    }

    override fun hashCode(): Int {
        // The building id hash times 31 plus the deep content hash matches the fields that equals
        // compares.
        val idHash = building.id.id.hashCode() * 31
        return pressureMap.contentDeepHashCode() + idHash
    }

    override fun toString(): String {
        val currentBuilding = this.building
        val mapText = Arrays.deepToString(pressureMap)
        return "PressureInfo(building=$currentBuilding, pressureMap=$mapText)"
    }
}
