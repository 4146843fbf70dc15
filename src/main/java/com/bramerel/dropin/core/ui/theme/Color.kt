package com.bramerel.dropin.core.ui.theme

import androidx.compose.ui.graphics.Color

// The drop-in's palette as hex codes (the same codes as uicore's ColorPalette where it has the colour).
const val black_80 = "#DBDBE0"
const val black_300 = "#62646D"
const val black_500 = "#141725"
const val grey_1 = "#FFFFFF"
const val grey_5 = "#D9D9D9"
const val grey_8 = "#595959"
const val tech_Blue_6 = "#2E7AF5"
const val tech_Blue_8 = "#004599"

/**
 * The Compose colour of a hex code such as "#62646D" (or "#AARRGGBB").
 */
fun toColor(hex: String): Color = Color(android.graphics.Color.parseColor(hex))
