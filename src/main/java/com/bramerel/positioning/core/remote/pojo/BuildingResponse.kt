/*
 * Gson-parsed building holding its venue id, its own id and its list of floors.
 */
package com.bramerel.positioning.core.remote.pojo

import com.google.gson.annotations.SerializedName

data class BuildingResponse (
    @SerializedName("venueId")
    val venueId: String,
    val id: String,
    val floors: List<FloorResponse>,
)
