/*
 * Step-length model whose length is drawn once from a normal distribution with the given mean and
 * standard deviation; the VTRANS state overrides it with 0.2. perturbFrom redraws this instance's
 * length around another model's current length. Equality and hash use the mean, the standard
 * deviation and the construction seed, but not the current length, so perturbing never changes
 * equality.
 */
package com.bramerel.positioning;

import com.google.common.util.concurrent.AtomicDouble;

import kotlin.random.Random;

public final class StaticStrideModel implements StepModel {
    public final double stepLengthMean;
    public final double stepLengthStd;
    public final long seed;
    public final AtomicDouble stepLength;

    @Override
    public final double getStepLength(Displacement sensor, ResultState context) {
        return ResultState.VTRANS == context ? 0.2 : this.stepLength.get();
    }

    @Override
    public final void perturbFrom(StepModel spec) {
        AtomicDouble target = this.stepLength;
        // Assumes spec is a StaticStrideModel; any other StepModel throws ClassCastException.
        double min = ((StaticStrideModel)spec).stepLength.get() * 0.9;
        double max = ((StaticStrideModel)spec).stepLength.get() * 1.1;
        long nextSeed = Random.Default.nextLong();
        double center = (min + max) / (double)2;
        // The new length is normal, centered on the source length, with a standard deviation of a
        // thirtieth of it. For example, source 0.75 gives min 0.675, max 0.825 and standard
        // deviation 0.15/6 = 0.025, so about 99.7% of draws fall within ±10%.
        target.set(center + (max - min) / (double)6 * (new java.util.Random(nextSeed)).nextGaussian());
    }

    public StaticStrideModel(double stepLengthMean, double stepLengthStd) {
        this.stepLengthMean = stepLengthMean;
        this.stepLengthStd = stepLengthStd;
        long newSeed = Random.Default.nextLong();
        java.util.Random random = new java.util.Random(newSeed);
        // The seed identifies the instance in equals; perturbFrom draws its own seed instead.
        this.seed = newSeed;
        // For example, mean 0.7, standard deviation 0.1 and a Gaussian draw of 1.5 give 0.85. No
        // clamping is applied to the result.
        this.stepLength = new AtomicDouble(stepLengthMean + stepLengthStd * random.nextGaussian());
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof StaticStrideModel)) {
            return false;
        } else {
            StaticStrideModel other = (StaticStrideModel)o;
            if (Double.compare(this.stepLengthMean, other.stepLengthMean) != 0) {
                return false;
            } else if (Double.compare(this.stepLengthStd, other.stepLengthStd) != 0) {
                return false;
            } else {
                return this.seed == other.seed;
            }
        }
    }

    @Override
    public final int hashCode() {
        int result = Double.hashCode(this.stepLengthMean);
        result = result * 31 + Double.hashCode(this.stepLengthStd);
        result = result * 31 + Long.hashCode(this.seed);
        return result;
    }

    @Override
    public final String toString() {
        return "StaticStrideModel(stepLengthMean=" + this.stepLengthMean + ", stepLengthStd=" + this.stepLengthStd + ", seed=" + this.seed + ")";
    }
}
