/*
 * Wraps a coroutine Job as a Cancelable, and cancel() cancels the wrapped job.
 */
package com.bramerel.dropin.uicore.search

import com.bramerel.dropin.uicore.api.search.Cancelable
import kotlinx.coroutines.Job

class JobCancelable(
    private val job: Job
) : Cancelable {

    override fun cancel() {
        job.cancel()
    }
}
