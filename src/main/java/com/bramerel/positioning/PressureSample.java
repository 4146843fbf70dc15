/*
 * Immutable value holding a pressure reading with its timestamp and step type, compared field by
 * field.
 */
package com.bramerel.positioning;

/**
 * A pressure value with the step type and the timestamp.
 */
public final class PressureSample {
    public final double pressure;
    public final Motion stepType;
    public final long timestamp;

    /**
     * Arguments come as pressure, timestamp, stepType, unlike the field order.
     */
    public PressureSample(double pressure, long timestamp, Motion stepType) {
        this.pressure = pressure;
        this.stepType = stepType;
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PressureSample)) return false;

        PressureSample that = (PressureSample) o;

        // Double.compare makes NaN equal to NaN and 0.0 differ from -0.0, matching Double.hashCode
        // below.
        if (Double.compare(pressure, that.pressure) != 0) return false;
        if (stepType != that.stepType) return false;
        return timestamp == that.timestamp;
    }

    @Override
    public int hashCode() {
        int result = Double.hashCode(pressure);
        // stepType must not be null here, although equals accepts two null step types.
        result = 31 * result + stepType.hashCode();
        result = 31 * result + Long.hashCode(timestamp);
        return result;
    }

    @Override
    public String toString() {
        return "PressureVal("
                + "pressure=" + pressure
                + ", "
                + "stepType=" + stepType
                + ", "
                + "timestamp=" + timestamp
                + ")";
    }
}
