/*
 * Sends a bearing reading to the cache's state channel, suspending until it is accepted.
 */
package com.bramerel.positioning

internal suspend fun BuildingStateCache.sendState(value: BearingReading) {
    stateChannel.send(value)
}
