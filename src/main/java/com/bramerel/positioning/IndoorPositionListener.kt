package com.bramerel.positioning

/**
 * Told how sure IndoorPositionController is of its floor, and which floors it is checking.
 */
interface IndoorPositionListener : Listener {
    fun onConfidenceChanged(value: Double) {}

    fun onCandidateFloors(floors: Set<LocationFix>) {}
}
