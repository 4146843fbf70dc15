/*
 * Immutable snapshot of one particle: its current and previous points, bearing, floor, state and
 * two flags. Equality and hash use only the id. So two snapshots of the same particle at different
 * positions are equal and collapse into one entry in a set or as a map key.
 */
package com.bramerel.positioning;

import org.maplibre.geojson.Point;

/**
 * Snapshot of a single particle's state.
 */
public final class ParticleView {
    public final int id;
    public final Point currentPoint;
    public final Point lastPoint;
    public final float bearing;
    public final LocationFix floorId;
    public final ResultState state;
    public final boolean isRestrictionChecked;
    public final boolean isInIoTransitArea;

    public ParticleView(int id, Point currentPoint, Point lastPoint, float bearing,
                        LocationFix floorId, ResultState state,
                        boolean isRestrictionChecked, boolean isInIoTransitArea) {
        this.id = id;
        this.currentPoint = currentPoint;
        this.lastPoint = lastPoint;
        this.bearing = bearing;
        this.floorId = floorId;
        this.state = state;
        this.isRestrictionChecked = isRestrictionChecked;
        this.isInIoTransitArea = isInIoTransitArea;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ParticleView)) return false;
        return this.id == ((ParticleView) o).id;
    }

    @Override
    public final int hashCode() {
        // Depends on id alone to stay consistent with equals; for example, id 3 hashes to 62.
        return 59 + this.id;
    }

    @Override
    public final String toString() {
        return "ParticleView(id=" + this.id + ", currentPoint=" + this.currentPoint
                + ", lastPoint=" + this.lastPoint + ", bearing=" + this.bearing
                + ", floorId=" + this.floorId + ", state=" + this.state
                + ", isRestrictionChecked=" + this.isRestrictionChecked
                + ", isInIoTransitArea=" + this.isInIoTransitArea + ")";
    }
}
