/*
 * Converts between position fixes and 2-D Gaussians over latitude and longitude, and fuses two
 * such Gaussians. Means are 2x1 column vectors [lat; lon], and the covariances built here are
 * diagonal 2x2 matrices in squared degrees. toGaussian or toGaussianFromEstimate build the states,
 * fuseEstimates combines a prior with a measurement, and sigmaRadius turns the updated covariance
 * back into an accuracy radius.
 */
package com.bramerel.positioning;

import Jama.Matrix;

import org.maplibre.geojson.Point;

public abstract class GaussianMath {
    public static PositioningResult fuseEstimates(LocationState prior, LocationState measurement) {
        Matrix innovation = measurement.mean.minus(prior.mean);
        // The gain is P(P+R)^-1, where P is the prior covariance and R is the measurement
        // covariance, so the sum must be invertible.
        Matrix updateWeight = prior.covariance.times(prior.covariance.plus(measurement.covariance).inverse());
        Matrix fusedMean = prior.mean.plus(updateWeight.times(innovation));
        Matrix identity = Matrix.identity(2, 2);
        // The updated covariance is (I-K)P. Only its larger diagonal survives, through
        // sigmaRadius, as the result's accuracy, and the fused point is always given an
        // OutdoorFloorId.
        Matrix uncertaintyDelta = identity.minus(updateWeight).times(prior.covariance);
        return new PositioningResult(
                new BluePoint(new OutdoorFloorId(),
                        fusedMean.get(0, 0),
                        fusedMean.get(1, 0),
                        sigmaRadius(uncertaintyDelta),
                        System.currentTimeMillis()),
                null
        );
    }

    public static LocationState toGaussian(PositioningResult result) {
        Matrix mean = new Matrix(
                new double[][] {new double[]{result.bluePoint.latitude}, new double[]{result.bluePoint.longitude}}
        );

        float accuracy = result.bluePoint.accuracy;
        Point center = Point.fromLngLat(result.bluePoint.longitude, result.bluePoint.latitude);

        Point north = GeoMath.offsetPoint(center, accuracy, 0f);
        double[] northEnu = {north.latitude(), north.longitude()};

        Point east = GeoMath.offsetPoint(Point.fromLngLat(result.bluePoint.longitude, result.bluePoint.latitude), accuracy, 90f);
        double[] eastEnu = {east.latitude(), east.longitude()};

        // The accuracy counts as one standard deviation here, unlike toGaussianFromEstimate, which
        // divides it by three.
        Matrix covariance = new Matrix(
                new double[][] {
                        new double[]{Math.pow(northEnu[0] - result.bluePoint.latitude, 2), 0},
                        new double[]{0, Math.pow(eastEnu[1] - result.bluePoint.longitude, 2)}
                }
        );

        return new LocationState(mean, covariance);
    }

    public static float sigmaRadius(Matrix covariance) {
        double maxCovariance = Math.max(covariance.get(0, 0), covariance.get(1, 1));

        double northLat = Math.sqrt(maxCovariance);
        // Three times the larger standard deviation is measured as a distance from the origin,
        // which matches the three-sigma reading in toGaussianFromEstimate.
        return (float) GeoMath.haversine(0, 0, 0, 3 * northLat);
    }

    public static LocationState toGaussianFromEstimate(BluePoint estimate) {
        Matrix mean = new Matrix(
                new double[][] {new double[]{estimate.latitude}, new double[]{estimate.longitude}}
        );

        // accuracy in metres converted to degrees and taken as three standard deviations
        double sigma = ((double) 360 * estimate.accuracy / 4.003022870437275E07) / 3;
        // Example: an accuracy of 30 gives 30*360/4.003022870437275E07 ≈ 2.698E-4, so sigma ≈
        // 8.99E-5 and each variance ≈ 8.09E-9.
        Matrix covariance = new Matrix(
                new double[][] {
                        new double[]{Math.pow(sigma, 2), 0},
                        new double[]{0, Math.pow(sigma, 2)}
                }
        );
        return new LocationState(mean, covariance);
    }
}
