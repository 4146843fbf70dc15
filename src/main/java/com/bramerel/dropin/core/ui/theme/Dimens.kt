/*
 * Spacing and corner-radius sizes, in dp, shared by the drop-in's components.
 */
package com.bramerel.dropin.core.ui.theme

import androidx.compose.ui.unit.dp

val padding4 = 4.dp
val padding8 = 8.dp
val padding10 = 10.dp
val padding16 = 16.dp
val padding20 = 20.dp

val radius8 = 8.dp
val radius16 = 16.dp
val radius24 = 24.dp
