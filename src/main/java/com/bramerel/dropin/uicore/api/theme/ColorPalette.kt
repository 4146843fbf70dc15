/*
 * Defines a closed set of named color families, each a singleton object whose properties are
 * ColorInfo values. Each property is built from its constructor call on first read and then
 * reused, so no color is allocated until asked for. Because the class is sealed, a when over
 * ColorPalette can cover Grey, Orchid, Black and Blue without an else branch.
 */
package com.bramerel.dropin.uicore.api.theme

/**
 * Palette for dropin-ui-core.
 */
sealed class ColorPalette {
    /**
     * Grey with 13 different variations.
     */
    data object Grey : ColorPalette() {

        /**
         * Grey runs from white at L1 to black at L13, so a higher number means a darker shade;
         * every entry has equal channels.
         */
        val L1 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(255, 255, 255, "#FFFFFF") }
        val L2 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(250, 250, 250, "#FAFAFA") }
        val L3 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(245, 245, 245, "#F5F5F5") }
        val L4 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(240, 240, 240, "#F0F0F0") }
        val L5 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(217, 217, 217, "#D9D9D9") }
        val L6 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(191, 191, 191, "#BFBFBF") }
        val L7 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(140, 140, 140, "#8C8C8C") }
        val L8 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(89, 89, 89, "#595959") }
        val L9 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(67, 67, 67, "#434343") }
        val L10 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(38, 38, 38, "#262626") }
        val L11 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(31, 31, 31, "#1F1F1F") }
        val L12 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(20, 20, 20, "#141414") }
        val L13 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(0, 0, 0, "#000000") }
    }

    /**
     * Orchid with one hue.
     */
    data object Orchid : ColorPalette() {
        /**
         * Arguments follow the constructor's red, blue, green order, so #CD6AFF maps to red 205,
         * blue 255, green 106, not to a red, green, blue reading of the numbers.
         */
        val L500 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(205, 255, 106, "#CD6AFF") }
    }

    /**
     * Black with 10 different variations.
     */
    data object Black : ColorPalette() {
        /**
         * Black is a near-grey scale whose blue channel is slightly higher, running light to dark
         * as the number rises: #FDFDFD at L10 down to #141725 at L500.
         */
        val L10 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(253, 253, 253, "#FDFDFD") }
        val L20 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(248, 248, 248, "#F8F8F8") }
        val L30 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(244, 245, 244, "#F4F4F5") }
        val L50 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(238, 240, 238, "#EEEEF0") }
        val L80 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(219, 224, 219, "#DBDBE0") }
        val L100 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(182, 187, 183, "#B6B7BB") }
        /**
         * Here the second argument, 155, is blue (hex 9B) and the third, 148, is green (hex 94).
         */
        val L200 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(147, 155, 148, "#93949B") }
        val L300 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(98, 109, 100, "#62646D") }
        val L400 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(67, 81, 69, "#434551") }
        val L500 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(20, 37, 23, "#141725") }
    }

    /**
     * Blue with 10 different variations.
     */
    data object Blue : ColorPalette() {
        /**
         * Blue also darkens as the number rises, from L50 to L900; blue stays 255 through L500 and
         * then falls to 232, 181, 140 and 107.
         */
        val L50 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(234, 255, 236, "#EAECFF") }
        val L100 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(190, 255, 197, "#BEC5FF") }
        val L200 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(158, 255, 169, "#9EA9FF") }
        val L300 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(114, 255, 130, "#7282FF") }
        val L400 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(87, 255, 105, "#5769FF") }
        val L500 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(45, 255, 68, "#2D44FF") }
        val L600 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(41, 232, 62, "#293EE8") }
        val L700 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(32, 181, 48, "#2030B5") }
        val L800 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(25, 140, 37, "#19258C") }
        val L900 by lazy(mode = LazyThreadSafetyMode.NONE) { ColorInfo(19, 107, 29, "#131D6B") }
    }
}
