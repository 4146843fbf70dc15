/*
 * Response body in which every field is nullable, so callers must handle a missing venue,
 * building, floor or point list; the JSON keys floor and latLons fill floorResponse and
 * latLonProbs.
 */
package com.bramerel.positioning.core.remote.pojo

import com.google.gson.annotations.SerializedName

data class GivenFloorsFixResponseBody (
    val venueId: String?,
    val buildingId: String?,
    @SerializedName("floor")
    val floorResponse: FloorResponse?,
    @SerializedName("latLons")
    val latLonProbs: List<LatLonProb>?,
)
