/*
 * Waits for the initial delay, then runs the action repeatedly with a fixed pause after each run,
 * for as long as the given scope stays active.
 */
package com.bramerel.positioning

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class PeriodicTaskCoroutine(val initialDelay: Long, val action: () -> Unit, val repeatDelay: Long) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(initialDelay)

        while (scope.isActive) {
            action()
            delay(repeatDelay)
        }
    }
}
