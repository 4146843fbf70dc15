/*
 * Extends an Android Location with a building identifier and floor information, and keeps its own
 * accuracy copy, which getAccuracy reports instead of the base value.
 */
package com.bramerel.map.mapxusmap.positioning

import android.location.Location

import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo

/**
 * Indoor positioning information
 */
class IndoorLocation : Location {

    /**
     * building
     */
    var building: String? = null
    /**
     * floorInfo
     */
    var floorInfo: FloorInfo? = null
    /**
     * Copy returned by getAccuracy; the provider-based constructor leaves it at 0 until
     * setAccuracy is called.
     */
    private var accuracy = 0f

    constructor(building: String?, floorInfo: FloorInfo?, location: Location) : super(location) {
        this.building = building
        this.floorInfo = floorInfo
        // Copied from the source location so getAccuracy matches it right away.
        this.accuracy = location.accuracy
    }

    constructor(
        provider: String,
        floorInfo: FloorInfo?,
        building: String?,
        latitude: Double,
        longitude: Double,
        timeStamp: Long
    ) : super(provider) {
        this.latitude = latitude
        this.longitude = longitude
        this.time = timeStamp
        this.floorInfo = floorInfo
        this.building = building
    }

    override fun setAccuracy(accuracy: Float) {
        // Updating both keeps the base Location's accuracy in step with this copy.
        super.setAccuracy(accuracy)
        this.accuracy = accuracy
    }

    override fun getAccuracy(): Float {
        return this.accuracy
    }

    override fun toString(): String {
        return "IndoorLocation{" +
                "building='" + building + '\'' +
                ", floorInfo='" + floorInfo + '\'' +
                ", accuracy=" + accuracy +
                "} " + super.toString()
    }
}
