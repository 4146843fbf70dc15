/*
 * Pairs a floor identifier with its MultiPolygon shape. Equality and hashing use only floorId, so
 * two outlines of one floor count as equal in sets and maps whatever their shapes.
 */
package com.bramerel.positioning

import org.maplibre.geojson.MultiPolygon

class FloorOutline(val floorId: LocationFix, val shape: MultiPolygon) {
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val that = o as FloorOutline?
        return floorId == that!!.floorId
    }

    override fun hashCode(): Int {
        return floorId.hashCode()
    }

    override fun toString(): String {
        return "FloorOutline(floorId=$floorId, shape=$shape)"
    }

}
