/*
 * Orders MapLibre points nearest-first relative to a fixed BluePoint, using haversine distance.
 */
package com.bramerel.positioning;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import org.maplibre.geojson.Point;

/* ================================================= */
public final class DistanceComparator implements Comparator<Point> {
    public final BluePoint origin;

    public DistanceComparator(BluePoint origin) {
        this.origin = origin;
    }

    // orders points by their distance from the origin fix
    @Override
    public final int compare(Point a, Point b) {
        Double distanceA = GeoMath.haversine(origin.latitude, origin.longitude, a.latitude(), a.longitude());
        // Equal distances give 0. Both distances are computed again on every comparison, so
        // sorting n points makes many haversine calls.
        return ComparisonsKt.compareValues(distanceA,
                GeoMath.haversine(origin.latitude, origin.longitude, b.latitude(), b.longitude()));
    }
}
