/*
 * Reports whether a floor is available. If the building's feature-cache entry exists with first
 * set to true, it reports the floor's cached flag at once, treating null as false. Otherwise it
 * asks checkState for the building through a FloorLoadCallback. notifyResult passes the result to
 * onResult and then stops the orchestrator.
 */
package com.bramerel.positioning

class FloorLoadTask(
    services: ServiceRegistry,
    scheduler: TaskScheduler,
    val floor: IndoorFloorId,
    val stateCache: BuildingStateCache,
    private val checkState: NetworkRequestManager,
    private val onResult: (Boolean) -> Unit,
    val onDone: (Any?) -> Unit
) : OrchestratorService(
    FloorLoadTask::class.java.simpleName,
    services,
    scheduler
) {

    override fun doStart() {
        execute {
            val building = floor.building
            val entry = stateCache.featureCache.getIfPresent(building)
            if (entry != null && entry.first) {
                notifyResult(floor, stateCache.getCachedFlag(floor) == true)
            } else {
                checkState.requestLocation(
                    building,
                    FloorLoadCallback(this, building, name)
                )
            }
        }
    }

    fun notifyResult(floor: IndoorFloorId, result: Boolean) {
        floor.toString()
        onResult(result)
        stopOrchestrator()
    }
}
