/*
 * Three wheelchair motion values: forward, forward while changing, and stopped.
 */
package com.bramerel.positioning

/**
 * Wheelchair motion.
 */
enum class MotionState {
    FORWARD, FORWARD_CHANGING, STOPPED
}
