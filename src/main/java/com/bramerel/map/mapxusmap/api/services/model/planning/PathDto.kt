package com.bramerel.map.mapxusmap.api.services.model.planning

/**
 * A planned route: its points as [longitude, latitude] pairs and the instructions that cut them into steps.
 */
data class PathDto(
    val points: Points,
    val instructions: List<InstructionDto>
) {
    data class Points(val coordinates: List<List<Double>>)
}
