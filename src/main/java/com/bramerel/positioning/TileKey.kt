package com.bramerel.positioning

/**
 * Data-class equality over x, y, z and floor lets this serve as a map key.
 */
data class TileKey(val x: Int, val y: Int, val z: Int, val floorId: LocationFix)
