/*
 * Drains the processor's event channel as a buffered flow and handles each event in arrival order.
 * A LocationRequest asks the coordinator for a fix at the current elapsed-realtime clock and
 * completes the request's result with it. When the coordinator has no fix, the result gets an
 * invalid-coordinates fix that carries the request metadata. A ResetEvent resets the coordinator.
 */
package com.bramerel.positioning

import android.os.SystemClock
import java.util.Objects
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.receiveAsFlow

internal suspend fun TaskProcessor.collectEvents() {
    eventChannel
        .receiveAsFlow()
        .buffer()
        .collect(object : FlowCollector<Channels> {
            override suspend fun emit(value: Channels) {
                when (value) {
                    is LocationRequest -> {
                        val currentTime = SystemClock.elapsedRealtime()
                        val duration = (currentTime - value.scanStartTime) / 1000.0
                        Objects.toString(duration)
                        val fix = coordinator.consume(currentTime)

                        // Both branches complete the result, so a caller waiting on it gets an
                        // answer even when no fix exists.
                        if (fix != null) {
                            value.result.complete(fix)
                        } else {
                            value.result.complete(
                                LocationFix(
                                    Coordinates.invalid(),
                                    currentTime,
                                    value.metadata
                                )
                            )
                        }
                    }

                    is ResetEvent -> {
                        coordinator.reset()
                    }
                }
            }
        })
}
