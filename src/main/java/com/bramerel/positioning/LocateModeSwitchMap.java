package com.bramerel.positioning;

/**
 * Switch lookup table indexed by {@link Context2} ordinal.
 */
public abstract class LocateModeSwitchMap {
    public static final int[] $SwitchMap$com$bramerel$positioning$Context2;

    static {
        int[] mapping = new int[Context2.values().length];
        try {
            // Ordinal 6 maps to switch case 1; every other ordinal stays 0, the default branch.
            mapping[6] = 1;
        } catch (NoSuchFieldError e) {
            // constant missing at runtime: leave the entry unmapped
        }
        $SwitchMap$com$bramerel$positioning$Context2 = mapping;
    }
}
