/*
 * Holds a gate's id, floor, target, center, line shape and bearing. Equality and hashing use only
 * id and floorId, so gates that differ in other fields collapse together in sets and map keys.
 */
package com.bramerel.positioning

import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point

data class Gate(
    val id: String,
    val floorId: IndoorFloorId,
    val toFloorId: LocationFix,
    val center: Point,
    val shape: LineString,
    val bearing: Float
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Gate

        if (id != other.id) return false
        return floorId == other.floorId
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + floorId.hashCode()
        return result
    }
}
