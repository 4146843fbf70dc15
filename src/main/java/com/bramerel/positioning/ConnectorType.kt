package com.bramerel.positioning

/**
 * NetworkRequestManager maps the ordinals 0 to 3 to the escalators, elevators, stairs and ramps endpoints.
 */
enum class ConnectorType {
    ESCALATOR, ELEVATOR, STAIRS, RAMP
}
