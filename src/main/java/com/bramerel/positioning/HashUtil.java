/*
 * Folds a double's hash into a running hash: it adds current, then multiplies by multiplier.
 */
package com.bramerel.positioning;

public abstract class HashUtil {
    public static final int hashCombine(double value, int current, int multiplier) {
        return (Double.hashCode(value) + current) * multiplier;
    }
}
