package com.bramerel.positioning

/**
 * PositioningController2's side of a global Wi-Fi fix, the first one and each refresh: a located
 * result hands the engine its location, a failed request is reported to the user, and a fix that
 * found no scan left is tried again once the quota allows (as the locators do).
 */
class InitFixCallback(private val host: PositioningController2) : OrchestratorListener {
    override fun onFallback(result: PositioningResult) {
        host.onPositioningResult(result, AdState.FULL_PF)
    }

    override fun onQuotaEmpty(delay: Long) =
        host.submitDelayTask2(InitFixCallback::class.java.simpleName, delay + 50) { host.refreshLocation() }

    override fun onError(errorKind: ErrorKind) {
        host.reportErrors(FeedbackFactory.createErrorForKind(host.context, errorKind))
    }
}
