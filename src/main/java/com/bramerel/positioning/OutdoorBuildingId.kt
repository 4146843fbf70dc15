/*
 * Outdoor building marker that is always disabled. Every instance shares the fixed label and hash
 * code and equals every other, so separate instances act as the same map key.
 */
package com.bramerel.positioning

class OutdoorBuildingId : NamedToggle {
    override fun getLabel(): String = "OutdoorBuildingId"

    override fun isEnabled(): Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other?.javaClass != OutdoorBuildingId::class.java) {
            return false
        }
        return label == (other as OutdoorBuildingId).label
    }

    override fun hashCode(): Int {
        return 1478822891
    }

    override fun toString(): String {
        return label
    }
}
