/*
 * Keeps a set of particle results that each location update advances by the displacement. INDOOR
 * results also update their targets, and the set is redistributed over the valid states whenever
 * any INDOOR result remains. Floor outline updates are queued through execute and resolve a fix
 * only for the floor recorded in pendingFix, publishing when resolution succeeds. params is filled
 * in initTaskProcessor and read by getActiveStates, onLocationUpdate and doStart, so it must be
 * set before any of them runs.
 */
package com.bramerel.positioning

class PositionTracker2(
    services: ServiceRegistry,
    outputCounter: ThrottledEventCounter,
    positionStore: FusionInputs,
    barrierTileStore: BarrierTileManager
) : AbstractLocator(
    PositionTracker2::class.java.simpleName,
    services,
    outputCounter,
    positionStore,
    barrierTileStore
), MapListener {

    @Volatile
    lateinit var params: ValidParticleStatesParams
    private fun handleChange(floorOutline: FloorOutline) {
        // Outlines for any floor other than the pending one are ignored.
        if (pendingFix != floorOutline.floorId) {
            return
        }
        // Cleared before resolving, so a repeated outline for the same floor does not resolve
        // twice.
        pendingFix = null
        if (resolveByTarget(floorOutline)) {
            publishResults()
        }
    }

    override fun initTaskProcessor() {
        super.initTaskProcessor()
        params = dependencies.source.validParticleStatesParams
    }

    override fun getActiveStates(): List<ResultState> {
        return params.validParticleStates
    }

    override fun onRouteUpdated(floorOutline: FloorOutline) {
        execute { handleChange(floorOutline) }
    }

    override fun onLocationUpdate(displacement: Displacement) {
        if (!hasActiveResults()) {
            return
        }
        // With no recorded accuracy the update is dropped.
        val accuracy = lastAccuracy.get() ?: return
        // The accuracy value is subtracted from the bearing, e.g. bearing 90 and accuracy 10 give
        // 80.
        val bearing = displacement.bearing - accuracy
        allResults.forEach { result ->
            result.advance(displacement, bearing)
            when (result.state) {
                ResultState.INDOOR -> {
                    result.previousPosition?.let { updateTarget(result, it) }
                }
                else -> {}
            }
        }
        // Checked after advancing, because advance may change which results are INDOOR.
        val indoorResults = resultsByState[ResultState.INDOOR]
        if (!indoorResults.isNullOrEmpty()) {
            redistributeResults(params.validParticleStates)
        }
    }

    override fun doStart() {
        params.logState()
        ParticlesManagerParams.reset()
    }
}
