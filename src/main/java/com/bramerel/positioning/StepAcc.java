package com.bramerel.positioning;

/**
 * Features of a step detected in accelerometer data.
 *
 * @param startTimestamp the timestamp when the step starts
 * @param midTimestamp the timestamp of the extreme within the step
 * @param endTimestamp the timestamp when the step ends
 * @param startExtreme the extreme value at the start
 * @param midExtreme the extreme value within the step
 * @param endExtreme the extreme value at the end
 * @param amplitude1 the first partial amplitude
 * @param amplitude2 the second partial amplitude
 * @param amplitude the total amplitude
 */
public final class StepAcc {
    public final long startTimestamp;
    public final long midTimestamp;
    public final long endTimestamp;
    public final double startExtreme;
    public final double midExtreme;
    public final double endExtreme;
    public final double amplitude1;
    public final double amplitude2;
    public final double amplitude;

    /**
     * Values are stored as given. Timestamp order and the relation between the partial and total
     * amplitudes are not checked.
     */
    public StepAcc(long startTimestamp, long midTimestamp, long endTimestamp, double startExtreme, double midExtreme, double endExtreme, double amplitude1, double amplitude2, double amplitude) {
        this.startTimestamp = startTimestamp;
        this.midTimestamp = midTimestamp;
        this.endTimestamp = endTimestamp;
        this.startExtreme = startExtreme;
        this.midExtreme = midExtreme;
        this.endExtreme = endExtreme;
        this.amplitude1 = amplitude1;
        this.amplitude2 = amplitude2;
        this.amplitude = amplitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An instanceof check is enough because the class is final, so no subclass can break
        // symmetry.
        if (!(o instanceof StepAcc)) return false;

        StepAcc stepAcc = (StepAcc) o;

        if (startTimestamp != stepAcc.startTimestamp) return false;
        if (midTimestamp != stepAcc.midTimestamp) return false;
        if (endTimestamp != stepAcc.endTimestamp) return false;
        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0. This agrees with
        // Double.hashCode, so equal objects hash alike.
        if (Double.compare(startExtreme, stepAcc.startExtreme) != 0) return false;
        if (Double.compare(midExtreme, stepAcc.midExtreme) != 0) return false;
        if (Double.compare(endExtreme, stepAcc.endExtreme) != 0) return false;
        if (Double.compare(amplitude1, stepAcc.amplitude1) != 0) return false;
        if (Double.compare(amplitude2, stepAcc.amplitude2) != 0) return false;
        return Double.compare(amplitude, stepAcc.amplitude) == 0;
    }

    @Override
    public int hashCode() {
        // Starts from the first timestamp times 31, then folds in each later field in declaration
        // order through hashCombine with 31. The last field is only added. Reordering these steps
        // changes every hash.
        int result = Long.hashCode(startTimestamp) * 31;
        result = HashUtils.hashCombine(midTimestamp, result, 31);
        result = HashUtils.hashCombine(endTimestamp, result, 31);
        result = HashUtil.hashCombine(startExtreme, result, 31);
        result = HashUtil.hashCombine(midExtreme, result, 31);
        result = HashUtil.hashCombine(endExtreme, result, 31);
        result = HashUtil.hashCombine(amplitude1, result, 31);
        result = HashUtil.hashCombine(amplitude2, result, 31);
        return Double.hashCode(amplitude) + result;
    }

    @Override
    public String toString() {
        // Prints all nine fields in declaration order.
        return "StepAcc("
                + "startTimestamp=" + startTimestamp
                + ", "
                + "midTimestamp=" + midTimestamp
                + ", "
                + "endTimestamp=" + endTimestamp
                + ", "
                + "startExtreme=" + startExtreme
                + ", "
                + "midExtreme=" + midExtreme
                + ", "
                + "endExtreme=" + endExtreme
                + ", "
                + "amplitude1=" + amplitude1
                + ", "
                + "amplitude2=" + amplitude2
                + ", "
                + "amplitude=" + amplitude
                + ")";
    }
}
