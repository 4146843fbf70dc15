package com.bramerel.positioning;

/**
 * Hash helpers for field-by-field hash accumulation.
 */
public abstract class HashUtils {

    /**
     * Returns {@code (Long.hashCode(hi) + lo) * multiplier}, with Int wrap-around.
     *
     * @param hi         The long value to hash.
     * @param lo         The accumulated hash so far.
     * @param multiplier The multiplier applied after adding.
     * @return The combined integer hash.
     */
    public static int hashCombine(long hi, int lo, int multiplier) {
        // Long.hashCode folds the high and low 32 bits. For example, hashCombine(1L, 0, 31) = (1 +
        // 0) * 31 = 31, and overflow wraps silently.
        return (Long.hashCode(hi) + lo) * multiplier;
    }

}
