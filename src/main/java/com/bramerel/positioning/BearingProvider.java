/*
 * Keeps a heading in degrees from three sources. The first geomagnetic reading sets it absolutely.
 * Game rotation vector readings then turn it by the change in their own azimuth. Particle-filter
 * segment updates replace it with the circular mean of particle bearings. setBearing is where
 * every new heading is stored, sent to state and announced to BearingListeners. lastFix keeps the
 * latest geomagnetic reading so requestUpdate can re-anchor on demand, and doStop clears all three
 * fields so the next geomagnetic reading anchors afresh.
 */
package com.bramerel.positioning;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

public final class BearingProvider extends LifecycleComponent implements GeoStateListener, SensorListener, RefreshableLocationProvider {

    public final BuildingStateCache settings;

    /**
     * Published heading. It stays null until a geomagnetic reading, requestUpdate or a segment
     * update sets it, and doStop sets it back to null.
     */
    public volatile BearingReading lastBearing;

    /**
     * Previous game-rotation azimuth, kept only to take the difference to the next one. It is
     * never published itself.
     */
    public volatile BearingReading smoothedBearing;

    /**
     * Latest geomagnetic reading, used by requestUpdate.
     */
    public volatile DirectionReading lastFix;

    public BearingProvider(
            ServiceRegistry coroutineScopesProvider,
            ThrottledEventCounter handlerProvider,
            BuildingStateCache settingsManager
    ) {
        super(BearingProvider.class.getSimpleName(), coroutineScopesProvider, handlerProvider);
        this.settings = settingsManager;
    }

    @Override
    public final void initTaskProcessor() {
        super.initTaskProcessor();
        ((Number) CoroutineBridge.blocking(c -> new PreferenceReader(settings).read(c))).intValue();
    }

    @Override
    public final void doStop() {
        lastBearing = null;
        smoothedBearing = null;
        lastFix = null;
    }

    @Override
    public final void onUpdate(Timestamped event) {
        boolean shouldProcess = (event instanceof DirectionReading || event instanceof GameRotationVectorReading);
        executeIf(shouldProcess, () -> {
            if (event instanceof DirectionReading) {
                DirectionReading geomagneticData = (DirectionReading) event;
                lastFix = geomagneticData;
                // Only the first geomagnetic reading after a reset sets the heading. Later ones
                // just refresh lastFix.
                if (null == lastBearing) {
                    float absoluteAngle = GeoMath.normalizeAngle360(geomagneticData.values[0]);
                    setBearing(new BearingReading(absoluteAngle, geomagneticData.accuracy));
                    // An accuracy below the preference threshold makes every listener, each cast
                    // to BearingListener, get onPoorAccuracy.
                    if (geomagneticData.accuracy < ((Number) CoroutineBridge.blocking(c -> new PreferenceReader(settings).read(c))).intValue()) {
                        for (Object listener : eventListeners) {
                            ((BearingListener) listener).onPoorAccuracy();
                        }
                    }
                }
            } else {
                GameRotationVectorReading rotationData = (GameRotationVectorReading) event;
                BearingReading currentBearing = lastBearing;
                // Rotation readings are ignored until an absolute bearing exists. The first one
                // after that only records its azimuth.
                if (null != currentBearing) {
                    double azimuthDeg = GeoMath.azimuthFromRotationVector(rotationData.values);
                    BearingReading previousSmoothed = smoothedBearing;
                    smoothedBearing = new BearingReading(GeoMath.normalizeAngle360((float) azimuthDeg), rotationData.accuracy);
                    if (null != previousSmoothed) {
                        // The turn is applied relative to the current heading. For example, with a
                        // previous azimuth of 10, a new one of 25 and a heading of 350, the diff
                        // of 15 gives 365, which normalizes to 5.
                        float bearingDiffDeg = (float) azimuthDeg - previousSmoothed.bearing;
                        BearingReading absoluteAngle = new BearingReading(
                                GeoMath.normalizeAngle360(currentBearing.bearing + bearingDiffDeg),
                                currentBearing.accuracy);
                        // The heading keeps its own accuracy, not the rotation reading's.
                        setBearing(absoluteAngle);
                    }
                }
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public final void onSegmentsUpdated(LinkedHashMap results, ParticlesSummary bestResults) {
        // Runs only when some group holds points and the mode is not PF_RECOVERY.
        boolean shouldReset = GeoStatistics.hasAnyPoints(results) &&
                FloorChangeState.PF_RECOVERY != settings.currentEnvironment;
        executeIf(shouldReset, () -> {
            Map<ResultState, Set<ParticleView>> groups = results;
            Set<ParticleView> vTransParticles = groups.get(ResultState.VTRANS);
            // 垂直通行粒子中没有任何一个带有 lastPoint 时不更新方向
            if (null != vTransParticles && !vTransParticles.isEmpty() &&
                    vTransParticles.stream().noneMatch(result -> null != result.lastPoint)) {
                return Unit.INSTANCE;
            }
            List<Float> particleBearings = new ArrayList<>();
            // DEACTIVATED particles are left out, and every other group, VTRANS included,
            // contributes.
            for (Map.Entry<ResultState, Set<ParticleView>> es : groups.entrySet()) {
                if (es.getKey() != ResultState.DEACTIVATED) {
                    for (ParticleView particleResult : es.getValue()) {
                        particleBearings.add(particleResult.bearing);
                    }
                }
            }
            if (particleBearings.isEmpty()) {
                // Thrown inside the execute task, so the heading is left unchanged.
                throw new IllegalArgumentException("No valid particles to calculate bearing");
            }
            // Circular mean via unit vectors avoids the wrap at 0/360. Bearings 350 and 10 average
            // to 0, where a plain mean would give 180.
            double sumSin = 0, sumCos = 0;
            for (Float bearing : particleBearings) {
                double rad = Math.toRadians(bearing);
                sumSin += Math.sin(rad);
                sumCos += Math.cos(rad);
            }
            // 将平均角度转换回 [0, 360) 范围
            float absoluteAngle = GeoMath.normalizeAngle360((float) Math.toDegrees(Math.atan2(sumSin / particleBearings.size(), sumCos / particleBearings.size())));
            // Particle-derived headings are published with accuracy 1.
            setBearing(new BearingReading(absoluteAngle, 1));
            return Unit.INSTANCE;
        });
    }

    /**
     * Resets the heading to the last geomagnetic reading, discarding rotation changes added since.
     * It does nothing if no reading arrived since start or the last stop.
     */
    public final void requestUpdate() {
        execute(() -> {
            DirectionReading fix = lastFix;
            if (null != fix) {
                float absoluteAngle = GeoMath.normalizeAngle360(fix.values[0]);
                setBearing(new BearingReading(absoluteAngle, fix.accuracy));
                if (fix.accuracy < ((Number) CoroutineBridge.blocking(c -> new PreferenceReader(settings).read(c))).intValue()) {
                    for (Object listener : eventListeners) {
                        ((BearingListener) listener).onPoorAccuracy();
                    }
                }
            }
            return Unit.INSTANCE;
        });
    }

    public final void setBearing(BearingReading bearing) {
        lastBearing = bearing;
        // The state is sent through CoroutineBridge.blocking before any listener is told.
        CoroutineBridge.blocking(c -> StateSenderKt.sendState(settings, bearing, c));
        for (Object listener : eventListeners) {
            ((BearingListener) listener).onBearingChange(bearing.bearing);
        }
    }
}
