/*
 * Describes one connector between floors: where it is, its type, optional bearing and travel
 * direction, the tags it requires and whether it is enabled. allowsMovement decides whether a
 * floor change of a given kind could have used this connector, and it relies on matchesPath for
 * elevators. Equality and hashing use only id and floor.
 */
package com.bramerel.positioning

import org.maplibre.geojson.Point

class Connector(
    @JvmField val id: String,
    val floor: IndoorFloorId,
    val location: Point,
    val bearing: Float?,
    val direction: Direction?,
    val type: ConnectorType,
    val requiredTags: Map<String, String>,
    val enabled: Boolean,
) {

    /**
     * True only when every value of requiredTags appears among the building floors' source ids, so
     * an empty map always matches.
     */
    fun matchesPath(building: Building): Boolean =
        building.floors.map { it.floorId.source }.containsAll(requiredTags.values)

    fun allowsMovement(changeExtra: ChangeExtra, building: Building): Boolean {

        // Despite its name, this holds the travel direction that the change implies, not a floor.
        val floor = when (changeExtra) {
            ChangeExtra.STATIC_UP, ChangeExtra.DYNAMIC_UP -> Direction.UP
            ChangeExtra.STATIC_DOWN, ChangeExtra.DYNAMIC_DOWN -> Direction.DOWN
        }

        // Dynamic changes accept only stairs or ramps whose direction matches, so DYNAMIC_UP on
        // stairs marked DOWN gives false.
        if (changeExtra == ChangeExtra.DYNAMIC_UP || changeExtra == ChangeExtra.DYNAMIC_DOWN) {
            return if (this.type == ConnectorType.STAIRS || this.type == ConnectorType.RAMP)
                this.direction == floor
            else
                false
        }
        // For a matching building, an elevator is rejected on the top floor for upward moves and
        // on the bottom floor for downward moves; any other elevator is allowed, and escalators
        // need a matching direction.
        return if (this.type == ConnectorType.ELEVATOR) {
            if (matchesPath(building)) {
                val maxFloor = building.floors.maxBy { it.ordinal }
                val minFloor = building.floors.minBy { it.ordinal }
                this.floor != if (floor == Direction.UP) maxFloor.floorId else minFloor.floorId
            } else {
                true
            }
        } else {
            this.type == ConnectorType.ESCALATOR && this.direction == floor
        }
    }

    override fun toString(): String = "Connector(id='$id, type=$type)"
    /**
     * Only id and floor count, and hashCode combines the same two fields so equal connectors hash
     * alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Connector

        if (id != other.id) return false
        if (floor != other.floor) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + floor.hashCode()
        return result
    }
}
