/*
 * Waits the given number of milliseconds, runs the removal block, then drops the key from the
 * processor's delayTasks map.
 */
package com.bramerel.positioning

import kotlinx.coroutines.delay

suspend fun removeAfterDelay(delayMillis: Long, removalBlock: () -> Unit,target: TaskProcessor, key: String) {
    delay(delayMillis)
    removalBlock()
    target.delayTasks.remove(key)
}
