package com.bramerel.positioning

import com.bramerel.positioning.core.remote.pojo.LatLonProb
import org.maplibre.geojson.Point

/**
 * Data class, so equality compares all five fields, including the full probability list.
 */
data class WifiPositioningResult(
    val floorId: IndoorFloorId,
    val latLonProbList: List<LatLonProb>,
    val accuracy: Float,
    val center: Point,
    val latLonStd: Pair<Double, Double>,
)
