/*
 * Immutable value holding a floor id, a LatLonProb list, an accuracy, a center Point and the
 * latLonStd pair; equality covers all five fields.
 */
package com.bramerel.positioning

import com.bramerel.positioning.core.remote.pojo.LatLonProb
import org.maplibre.geojson.Point

data class WifiPositioningResult(
    @JvmField val floorId: IndoorFloorId,
    val latLonProbList: List<LatLonProb>,
    @JvmField val accuracy: Float,
    @JvmField val center: Point,
    val latLonStd: Pair<Double, Double>,
)
