/*
 * Holds two shared DecimalFormat instances with HALF_UP rounding and the default locale's symbols,
 * one keeping up to 8 fractional digits and one up to 2.
 */
package com.bramerel.positioning;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 常用数值格式化器的统一入口。
 */
public abstract class NumberFormats {
    public static final DecimalFormat preciseFormat;
    public static final DecimalFormat shortFormat;

    static {
        // 保留 8 位小数，使用 HALF_UP 四舍五入
        DecimalFormat precise = new DecimalFormat("#.########");
        // Symbols come from the locale current at class load; with a comma-decimal locale,
        // shortFormat turns 3.125 into "3,13", and 3.0 becomes "3" since '#' drops trailing zeros.
        precise.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.getDefault()));
        precise.setRoundingMode(RoundingMode.HALF_UP);
        preciseFormat = precise;

        // 保留 2 位小数，使用 HALF_UP 四舍五入
        DecimalFormat shortFmt = new DecimalFormat("#.##");
        shortFmt.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.getDefault()));
        shortFmt.setRoundingMode(RoundingMode.HALF_UP);
        shortFormat = shortFmt;
    }
}
