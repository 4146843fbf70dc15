/*
 * Holds one building's outline: its floor ids, outline type and MultiPolygon shape.
 */
package com.bramerel.positioning

import org.maplibre.geojson.MultiPolygon

class IoOutline(
    val buildingId: NamedToggle,
    val floorIds: ArrayList<String>,
    val outlineType: String,
    val shape: MultiPolygon
) {
    /**
     * Equality and hashCode use buildingId alone, so two outlines of the same building with
     * different floors or shapes count as equal in sets and map keys.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as IoOutline
        return buildingId == other.buildingId
    }

    override fun hashCode(): Int = buildingId.hashCode()

    override fun toString(): String =
        "IoOutline(buildingId=$buildingId, floorIds=$floorIds, outlineType=$outlineType, shape=$shape)"
}
