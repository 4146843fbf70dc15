/*
 * GravityEventForwarder schedules gravity work only while sampling is SAMPLING_STARTED.
 */
package com.bramerel.positioning

enum class SamplingState {
    SAMPLING_STARTED, SAMPLING_STOPPED
}
