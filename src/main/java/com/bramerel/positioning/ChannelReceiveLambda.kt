/*
 * Suspends until the cache's state channel delivers a bearing reading and returns it, taking one
 * element per call.
 */
package com.bramerel.positioning

import kotlinx.coroutines.channels.ReceiveChannel

class ChannelReceiveLambda(
    private val cache: BuildingStateCache
) {
    suspend operator fun invoke(): BearingReading {
        val channel: ReceiveChannel<BearingReading> = cache.stateChannel
        return channel.receive()
    }
}
