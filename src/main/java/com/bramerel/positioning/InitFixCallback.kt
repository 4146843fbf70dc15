package com.bramerel.positioning

/**
 * PositioningController2's side of a global Wi-Fi fix, the first one and each refresh: a located
 * result hands the engine its location, a failed request is reported to the user.
 */
class InitFixCallback(private val host: PositioningController2) : OrchestratorListener {
    override fun onFallback(result: PositioningResult) {
        host.onPositioningResult(result, AdState.FULL_PF)
    }

    override fun onError(errorKind: ErrorKind) {
        host.reportErrors(FeedbackFactory.createErrorForKind(host.context, errorKind))
    }
}
