package com.bramerel.positioning;

import Jama.Matrix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.random.Random;
import kotlin.random.RandomKt;
import kotlin.ranges.RangesKt;

import org.maplibre.geojson.Point;

/**
 * Utility helpers supporting particle initialization and result fusion.
 */
public abstract class ParticleFilterUtils {
    /**
     * Generates an initial set of tracked particles seeded around the provided fix.
     *
     * @param mode accessibility mode that selects the step model.
     * @param floorId floor to assign to each particle.
     * @param center origin coordinate around which particles are sampled.
     * @param radius jitter radius.
     * @param baseBearing base heading from which bearings are derived.
     * @param start first particle index (inclusive).
     * @param end last particle index (exclusive).
     * @param avgStepLength mean step length used when seeding motion models.
     * @param stdStepLength step length standard deviation used for variation.
     * @param seed RNG seed to ensure reproducible sampling.
     * @return fully populated set of tracked particles with sampled hypotheses.
     */
    public static HashSet<TrackedTarget> generateParticles(AccessibilityMode mode, LocationFix floorId, Point center, double radius, float baseBearing, int start, int end, double avgStepLength, double stdStepLength, long seed) {
        HashSet<TrackedTarget> particles = new HashSet<>();
        // Positions come from r2 seeded with seed. rngB is reseeded from r2 for each particle, so
        // bearings are reproducible for the same seed too.
        Random r2 = RandomKt.Random(seed);
        java.util.Random rngB = new java.util.Random();

        // Particle ids run from start to end - 1. The set is empty when start >= end.
        for (int rp = start; rp < end; ++rp) {
            Point rPos = GeoMath.randomOffset(center, radius, r2);
            rngB.setSeed(r2.nextLong());
            // A standard deviation of 15 degrees puts about 99.7% of bearings within 45 degrees of
            // baseBearing.
            double devDeg = 45.0 / 3;
            double beta = rngB.nextGaussian() * devDeg + baseBearing;
            // The bearing is not wrapped. For example, a base of 350 can yield 365.
            float rBearing = (float)beta;

            StepModel sm;
            // Only PEDESTRIAN uses the stride model with the given step statistics. Every other
            // mode ignores avgStepLength and stdStepLength.
            if (mode == AccessibilityMode.PEDESTRIAN) {
                sm = new StaticStrideModel(avgStepLength, stdStepLength);
            } else {
                sm = new TransitionWeightModel();
            }

            TrackedTarget particle = new TrackedTarget(rp, floorId, rPos, rBearing, ResultState.INDOOR, sm);
            particles.add(particle);
        }

        return particles;
    }

    /**
     * Fuses a Wi-Fi fix with the current particle estimate to produce a blended location.
     *
     * @param wifiResult Wi-Fi fix used for correction.
     * @param particles   current particle cloud providing prior statistics.
     * @return location from the Kalman-style update of the particle mean/covariance
     *         with the Wi-Fi position and covariance.
     */
    public static BluePoint fuseParticles(WifiPositioningResult wifiResult, List<TrackedTarget> particles) {
        // This is a Kalman update with gain K = Σp(Σp + Σw)^-1. For example, particle variance 1
        // and Wi-Fi variance 3 on one axis give K = 0.25. The mean then moves a quarter of the way
        // toward the Wi-Fi fix, and the fused variance is 0.75.
        Pair<Matrix, Matrix> particleMeanAndCov = computeMeanCovariance(particles);
        Matrix meanX = particleMeanAndCov.getFirst();
        Matrix sigmaPhi = particleMeanAndCov.getSecond();

        Pair<Matrix, Matrix> wifiInfo = toMatrixPair(wifiResult);
        Matrix posOffSet = wifiInfo.getFirst().minus(meanX);

        Matrix Sigma_Z  = wifiInfo.getSecond();
        Matrix Sigma_U = sigmaPhi.plus(Sigma_Z);
        // Jama's inverse throws if Sigma_U is singular, for example when both particle and Wi-Fi
        // variance are zero on an axis.
        Matrix K = sigmaPhi.times(Sigma_U.inverse());

        Matrix fusedMeanNd = meanX.plus(K.times(posOffSet));
        // The identity is 2x2 because the state is (latitude, longitude).
        Matrix I = Matrix.identity(2, 2);
        Matrix fusedCovNd = I.minus(K).times(sigmaPhi);

        return buildEstimate(wifiResult.floorId, fusedMeanNd, fusedCovNd);
    }

    /**
     * Converts a Wi-Fi result into matrix form for downstream filtering or fusion.
     *
     * @param r positioning result with Wi-Fi center point.
     * @return {@link Pair} where the first element is the 2D location vector (latitude, longitude)
     *         and the second element is the 2x2 covariance matrix of that position.
     */
    public static Pair<Matrix, Matrix> toMatrixPair(WifiPositioningResult r) {
        // Latitude comes first, matching the order computeMeanCovariance uses.
        double[][] posArr = new double[][]{{r.center.latitude()}, {r.center.longitude()}};
        Matrix pos = new Matrix(posArr);

        Matrix cov = PositioningHelpers.buildCovariance(r);

        return new Pair<>(pos, cov);
    }

    /**
     * Builds a {@link BluePoint} from the provided floor, mean vector and 2x2 covariance.
     */
    public static BluePoint buildEstimate(IndoorFloorId floorId, Matrix Mu, Matrix covariance) {
        double latitude  = Mu.get(0, 0);
        double longitude = Mu.get(1, 0);

        // These diagonal entries are variances, not standard deviations.
        double sigmaLat = covariance.get(0, 0);
        double sigmaLon = covariance.get(1, 1);

        // Accuracy is 3 sigma of the larger variance, converted from degrees to metres along one
        // axis at the equator. For example, a variance of 1e-8 gives sigma 1e-4 degrees, and 3e-4
        // degrees is about 33 m.
        double accuracy = GeoMath.haversine(0.0, 0.0, 0.0, 3 * Math.sqrt(RangesKt.coerceAtLeast(sigmaLat, sigmaLon)));

        long timestamp = System.currentTimeMillis();
        return new BluePoint(floorId, latitude, longitude, (float)accuracy, timestamp);
    }

    /**
     * Calculates the mean and the diagonal 2x2 covariance of the particle positions.
     *
     * @param particles particle ensemble providing latitude/longitude.
     * @return {@link Pair} containing the mean vector (latitude, longitude) and
     *         the covariance matrix expressed in the same coordinate order.
     */
    public static Pair<Matrix, Matrix> computeMeanCovariance(List<TrackedTarget> particles) {
        List<Double> xs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(particles, 10));
        for (TrackedTarget s : particles) {
            xs.add(s.position.latitude());
        }
        List<Double> ys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(particles, 10));
        for (TrackedTarget s : particles) {
            ys.add(s.position.longitude());
        }

        Pair<Double, Double> idx = StatisticsUtil.meanAndStdDev(xs);
        Pair<Double, Double> idy = StatisticsUtil.meanAndStdDev(ys);

        double idxMean = idx.getFirst();
        double idyMean = idy.getFirst();
        Matrix Mu = new Matrix(new double[][]{{idxMean}, {idyMean}});

        double varLat = Math.pow(idx.getSecond(), 2);
        double varLon = Math.pow(idy.getSecond(), 2);

        // The off-diagonal terms are zero, so any correlation between latitude and longitude is
        // ignored.
        Matrix covMatrix = new Matrix(new double[][]{
                {varLat, 0.0},
                {0.0, varLon}
        });

        return new Pair<>(Mu, covMatrix);
    }
}
