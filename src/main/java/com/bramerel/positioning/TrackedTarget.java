/*
 * Mutable tracked entity, identified only by its id, whose position is advanced step by step.
 * advance asks the StepModel for a length in the current state, turns the heading by the given
 * amount, remembers the old point and then moves along the new heading.
 */
package com.bramerel.positioning;

import org.maplibre.geojson.Point;

/* ================================================= */
public final class TrackedTarget {
    public final int id;
    public volatile LocationFix floor;
    public volatile Point position;
    public volatile Point previousPosition;
    public volatile float heading;
    public volatile ResultState state;
    public volatile boolean checked;
    public final StepModel model;
    public volatile boolean exited;

    public TrackedTarget(
            final int id,
            final LocationFix state,
            final Point point,
            final float bearing,
            final ResultState mode,
            final StepModel model) {
        this.id = id;
        floor = state;
        position = point;
        // There is no previous point until the first advance.
        previousPosition = null;
        this.heading = bearing;
        this.state = mode;
        checked = false;
        this.model = model;
        exited = false;
    }

    public final void advance(final Displacement displacement, final float roleBearing) {
        // A deactivated target keeps its position and heading unchanged.
        if (ResultState.DEACTIVATED != state) {
            double len = model.getStepLength(displacement, state);
            // roleBearing is added rather than assigned, so it is a turn relative to the last
            // heading. heading is never wrapped into 0 to 360.
            heading += roleBearing;
            // The previous point is recorded even when the step length is zero.
            previousPosition = position;
            // a negative step length moves the target backwards
            if (len >= 0.0D) {
                position = GeoMath.offsetPoint(position, len, heading);
            } else {
                // Example: len = -0.7 with heading 90 moves 0.7 along 270, the opposite direction.
                position = GeoMath.offsetPoint(position, -len, heading + 180);
            }

        }
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof TrackedTarget)) {
            return false;
        } else {
            TrackedTarget target = (TrackedTarget) other;
            return this.id == target.id;
        }
    }

    @Override
    public final int hashCode() {
        // This matches equals because both use only id, so changes to the other fields never
        // affect hashing.
        return this.id + 59;
    }
}
