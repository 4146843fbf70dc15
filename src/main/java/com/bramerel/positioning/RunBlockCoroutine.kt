/*
 * Runs its block once when invoked; the scope argument is ignored.
 */
package com.bramerel.positioning

import kotlinx.coroutines.CoroutineScope

@Suppress("FunctionName")
class RunBlockCoroutine(val block: () -> Unit) {
    suspend operator fun invoke(scope: CoroutineScope) {
        block()
    }
}
