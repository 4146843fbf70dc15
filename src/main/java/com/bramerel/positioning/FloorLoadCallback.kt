package com.bramerel.positioning

import retrofit2.v_2

class FloorLoadCallback(
    val host: FloorLoadTask,
    val site: IndoorBuildingId,
    tag: String,
) : ApiCallback(tag) {

    override fun onRequestSuccess(response: v_2) {
        // Handling is passed to the host's queue rather than run inside the callback.
        host.enqueue { handleResponse(response, site, host) }
    }

    override fun onRequestError(error: ErrorKind, message: String) {
        host.enqueue { handleError(site, error, message, host) }
    }

    private fun handleResponse(response: v_2, site: IndoorBuildingId, host: FloorLoadTask) {
        val rawIds = response.a() as List<String>?
        if (rawIds == null) {
            host.errorListener(ErrorKind.DATA_PARSE_ERROR)
            host.finish()
            return
        }

        // Duplicate ids collapse into one floor.
        val floors = rawIds.map { IndoorFloorId(it, site.id) }.toSet()
        val cache = host.stateCache
        // Record the floors that belong to this building, each flagged as available
        val flags = floors.filter { it.buildingId == site }.associateWith { true }
        cache.buildingFloors[site] = true to flags
        // Reports whether the host's current floor is among the returned floors.
        host.notifyResult(host.currentFloor, host.currentFloor in floors)
    }

    private fun handleError(
        site: IndoorBuildingId,
        error: ErrorKind,
        message: String,
        host: FloorLoadTask,
    ) {
        host.errorListener(error)
        host.finish()
    }
}
