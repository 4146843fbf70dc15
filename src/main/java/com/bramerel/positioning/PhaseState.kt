/*
 * Three wheelchair phase values: moving forward, moving backward, or stopped.
 */
package com.bramerel.positioning

/**
 * Wheelchair phase.
 */
enum class PhaseState {
    FORWARD, BACKWARD, STOPPED
}
