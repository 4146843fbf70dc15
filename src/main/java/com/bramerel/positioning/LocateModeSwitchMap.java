package com.bramerel.positioning;

/**
 * Switch lookup table indexed by {@link FloorChangeReason} ordinal.
 */
public abstract class LocateModeSwitchMap {
    public static final int[] $SwitchMap$com$bramerel$positioning$FloorChangeReason;

    static {
        int[] mapping = new int[FloorChangeReason.values().length];
        try {
            // Ordinal 6 maps to switch case 1; every other ordinal stays 0, the default branch.
            mapping[6] = 1;
        } catch (NoSuchFieldError e) {
            // constant missing at runtime: leave the entry unmapped
        }
        $SwitchMap$com$bramerel$positioning$FloorChangeReason = mapping;
    }
}
