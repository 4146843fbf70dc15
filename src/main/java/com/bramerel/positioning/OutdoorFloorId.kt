/*
 * Describes an outdoor position as a LocationFix that is never indoor, reports the source
 * "OutdoorFloorId", and creates a new OutdoorBuildingId as its position on each call.
 */
package com.bramerel.positioning

import com.google.common.base.Objects

class OutdoorFloorId : LocationFix {
    override fun getSource(): String = "OutdoorFloorId"
    override fun isIndoor(): Boolean = false
    override fun getPosition(): NamedToggle = OutdoorBuildingId()

    /**
     * Two instances are equal when their sources and newly created positions compare equal, so
     * equality depends on OutdoorBuildingId's equals; hashCode uses the same two values.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as OutdoorFloorId
        return getSource() == other.getSource() && getPosition() == other.getPosition()
    }

    override fun hashCode(): Int = Objects.hashCode(getSource(), getPosition())

    override fun toString(): String = "OutdoorFloorId"
}
