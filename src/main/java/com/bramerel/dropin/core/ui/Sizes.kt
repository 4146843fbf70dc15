package com.bramerel.dropin.core.ui

import androidx.compose.ui.unit.dp

/** Height of the map's floor selector; overlays below it start this far down. */
val floorSelectorSize = 40.dp
