/*
 * One immutable color value; the constructor order is red, blue, green, with its hex code last.
 */
package com.bramerel.dropin.uicore.api.theme

data class ColorInfo(val red: Int, val blue: Int, val green: Int, val hexCode: String)
