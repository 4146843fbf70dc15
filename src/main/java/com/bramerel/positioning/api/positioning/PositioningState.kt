package com.bramerel.positioning.api.positioning

enum class PositioningState {
    STOPPED,
    INITIALIZING,
    /** Running state, positioning available */
    RUNNING,
    STOPPING
}
