package com.bramerel.dropin.core.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The text styles of the drop-in's components.
 */
class DropInTextStyles {
    /** Text of the given size (sp) and weight (100 to 900). */
    fun title(size: Float, weight: Long): TextStyle = TextStyle(fontSize = size.sp, fontWeight = FontWeight(weight.toInt()))
}

object DropInTheme {
    val textStyles = DropInTextStyles()
}
