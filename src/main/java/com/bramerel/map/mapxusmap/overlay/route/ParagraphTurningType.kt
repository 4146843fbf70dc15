package com.bramerel.map.mapxusmap.overlay.route

/**
 * How a route paragraph starts or ends: at a gate, a waypoint, the route's ends, or a change of floor.
 */
enum class ParagraphTurningType {
    BuildingGate, Waypoint, StartEndPoint, ElevatorUp, ElevatorDown, EscalatorUp, EscalatorDown, RampUp, RampDown,
    StairsUp, StairsDown
}
