/*
 * Static helper that computes summary statistics over lists of Number values in two stream passes:
 * the mean first, then the squared deviations.
 */
package com.bramerel.positioning;

import java.util.List;

import kotlin.Pair;

public abstract class StatisticsUtil {
    /** Returns the mean and the population standard deviation of the given numbers. */
    public static final Pair<Double, Double> meanAndStdDev(List durations) {

        // An empty list throws NoSuchElementException from getAsDouble.
        double mean = durations.stream().mapToDouble((it) -> ((Number) it).doubleValue()).average().getAsDouble();
        double varianceSum = durations.stream().mapToDouble((it) -> {
            double deviation = ((Number) it).doubleValue() - mean;
            return deviation * deviation;
        }).sum();
        // Divides by n, not n−1. For example, [2, 4] gives mean 3, variance 1 and standard
        // deviation 1.
        double variance = varianceSum / (double)durations.size();
        double std = Math.sqrt(variance);

        return new Pair(mean, std);

	}

}
