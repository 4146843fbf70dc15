/*
 * Immutable value that pairs a norm with a timestamp. Double.compare makes NaN equal to NaN and
 * keeps 0.0 apart from -0.0, and the timestamp must match exactly.
 */
package com.bramerel.positioning;

public final class LinearNorm {
    public final double norm;
    public final long timestamp;

    public LinearNorm(double norm, long timestamp) {
        this.norm = norm;
        this.timestamp = timestamp;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (!(o instanceof LinearNorm)) {
                return false;
            } else {
                LinearNorm other = (LinearNorm) o;
                if (Double.compare(this.norm, other.norm) != 0) {
                    return false;
                } else {
                    return this.timestamp == other.timestamp;
                }
            }
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
		// Double.hashCode uses the same bit view as Double.compare, so equal values always hash
		// alike.
		int result = Double.hashCode(this.norm);
		result = result * 31 + Long.hashCode(this.timestamp);
		return result;
	}

    @Override
    public final String toString() {
        return "LinearNorm(norm=" + this.norm + ", timestamp=" + this.timestamp + ')';
    }
}
