/*
 * Runs the given block directly in the caller's coroutine, and the block itself cannot suspend.
 */
package com.bramerel.positioning

private suspend fun runBlock(block: () -> Unit) {
    block.invoke()
}
