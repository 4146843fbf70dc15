package com.bramerel.positioning

import org.maplibre.geojson.MultiPolygon
import org.maplibre.geojson.Point
import org.maplibre.geojson.Polygon

/**
 * Point-in-polygon on longitude/latitude (ray casting). A point inside a hole is outside; points on
 * an edge count as inside. Turf does this for org.maplibre.geojson, but its artifact clashes with
 * the older one MapLibre's map SDK needs, so the project keeps its own.
 */
object GeometryOps {
    fun isPointInPolygon(point: Point, polygon: Polygon): Boolean {
        val rings = polygon.coordinates()
        if (rings.isEmpty() || !inRing(point, rings[0])) return false
        return rings.drop(1).none { inRing(point, it) && !onEdge(point, it) }
    }

    fun isPointInMultiPolygon(point: Point, polygon: MultiPolygon): Boolean =
        polygon.polygons().any { isPointInPolygon(point, it) }

    private fun inRing(p: Point, ring: List<Point>): Boolean {
        if (onEdge(p, ring)) return true
        var inside = false
        var j = ring.size - 1
        for (i in ring.indices) {
            val a = ring[i]
            val b = ring[j]
            if ((a.latitude() > p.latitude()) != (b.latitude() > p.latitude()) &&
                p.longitude() < (b.longitude() - a.longitude()) * (p.latitude() - a.latitude()) /
                (b.latitude() - a.latitude()) + a.longitude()
            ) inside = !inside
            j = i
        }
        return inside
    }

    private fun onEdge(p: Point, ring: List<Point>): Boolean = ring.indices.any { i ->
        val a = ring[i]
        val b = ring[(i + 1) % ring.size]
        val cross = (p.longitude() - a.longitude()) * (b.latitude() - a.latitude()) -
            (p.latitude() - a.latitude()) * (b.longitude() - a.longitude())
        cross == 0.0 && p.longitude() in minOf(a.longitude(), b.longitude())..maxOf(a.longitude(), b.longitude()) &&
            p.latitude() in minOf(a.latitude(), b.latitude())..maxOf(a.latitude(), b.latitude())
    }
}
