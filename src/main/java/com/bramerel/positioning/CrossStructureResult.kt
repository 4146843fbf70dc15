/*
 * Immutable result holding two flags and a target LocationFix.
 */
package com.bramerel.positioning

data class CrossStructureResult(
    val hit: Boolean,
    val crossGate: Boolean,
    val targetFloorId: LocationFix
)
