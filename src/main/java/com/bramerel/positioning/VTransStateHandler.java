/*
 * Applies positioning results received during a vertical transition to a BaseLocationProvider, on
 * its executor. The provider returns to INDOOR_HORIZONTAL mode when the run finishes or when a
 * result map holds no VTRANS entries. Each result map is clustered into a summary and passed to
 * processUpdate, and the summary's best particle becomes the new last position on the current
 * floor.
 */
package com.bramerel.positioning;

import java.util.Collection;
import java.util.Map;

import kotlin.Unit;

/* ================================================= */
public final class VTransStateHandler implements PositioningCallback {
    public final BaseLocationProvider owner;

    public VTransStateHandler(final BaseLocationProvider eng) {
        owner = eng;
    }

    @Override
    public final void onFinish() {
        owner.execute(() -> switchToIndoorHorizontal(owner));
    }

    private static Unit switchToIndoorHorizontal(final BaseLocationProvider eng) {
        String name = eng.name;
        eng.updateMode(FloorChangeState.INDOOR_HORIZONTAL);
        return Unit.INSTANCE;
    }

    @Override
    public final void onSuccess(final Map x) {
        owner.execute(() -> applyVTransUpdate(x, owner));
    }

    private static Unit
    applyVTransUpdate(
            final Map state,
            final BaseLocationProvider eng)
    {
        // The map is keyed by ResultState, and a missing VTRANS key counts as empty.
        Collection vSnap = (Collection) state.get(ResultState.VTRANS);
        // no vertical-transition results left: back to horizontal indoor tracking
        boolean isFloorChange = vSnap == null || vSnap.isEmpty();
        if (isFloorChange)
            eng.updateMode(FloorChangeState.INDOOR_HORIZONTAL);

        // The summary is still built and applied after the mode switch, so this final batch of
        // results is not lost.
        ParticlesSummary summary = GeoStatistics.buildCluster(eng.outputChannel.getActiveStates(), state);
        eng.processUpdate(state, summary);
        if (summary != null) {
            ParticleView popBest = summary.bestParticle;
            float acc = summary.accuracy;
            // With no previous fix there is no floor to reuse, so no position is submitted.
            BluePoint originRef = eng.lastPosition;
            if (originRef != null) {
                // The last fix's floor is kept. Only latitude and longitude come from the best
                // particle, together with the summary accuracy and the current time.
                BluePoint fix = new BluePoint(
                        originRef.floor,
                        popBest.currentPoint.latitude(),
                        popBest.currentPoint.longitude(),
                        acc,
                        System.currentTimeMillis());
                // Stored before submitting, so the next update builds on this fix.
                eng.lastPosition = fix;
                eng.submitPosition(fix);
            }
        }

        return Unit.INSTANCE;
    }
}
