package com.bramerel.map.mapxusmap.api.services.model.planning

/**
 * One step of a planned route: where it is, its sign (turn, floor change, waypoint, gate ...), the connector
 * type, and the inclusive range of path points it covers.
 */
data class InstructionDto(
    val buildingId: String?,
    val floorId: String?,
    val venueId: String?,
    val ordinal: String?,
    val sign: Int,
    val interval: List<Int>,
    val type: String
)
