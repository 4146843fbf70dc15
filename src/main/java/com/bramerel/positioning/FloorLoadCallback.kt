/*
 * Handles a floor-list reply for one building, running both outcomes through host.execute. A
 * parsed list is cached and the host learns whether its floor appears; a missing body or failure
 * reports an error and stops the orchestrator.
 */
package com.bramerel.positioning

import retrofit2.Response

class FloorLoadCallback(
    val host: FloorLoadTask,
    val site: IndoorBuildingId,
    tag: String,
) : ApiCallback(tag) {

    override fun onRequestSuccess(response: Response<*>) {
        host.execute { handleResponse(response, site, host) }
    }

    override fun onRequestError(error: ErrorKind, message: String) {
        host.execute { handleError(site, error, message, host) }
    }

    private fun handleResponse(response: Response<*>, site: IndoorBuildingId, host: FloorLoadTask) {
        val rawIds = response.body() as List<String>?
        if (rawIds == null) {
            host.onDone(ErrorKind.DATA_PARSE_ERROR)
            host.stopOrchestrator()
            return
        }

        // toSet drops duplicate ids, and every floor is built with this site's id.
        val floors = rawIds.map { IndoorFloorId(it, site.id) }.toSet()
        val cache = host.stateCache
        // Record the floors that belong to this building, each flagged as available
        val flags = floors.filter { it.building == site }.associateWith { true }
        cache.featureCache.put(site, true to flags)
        host.notifyResult(host.floor, host.floor in floors)
    }

    private fun handleError(
        site: IndoorBuildingId,
        error: ErrorKind,
        message: String,
        host: FloorLoadTask,
    ) {
        // Reports the error before stopping, in the same order as the null-body path.
        host.onDone(error)
        host.stopOrchestrator()
    }
}
