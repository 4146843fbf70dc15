/*
 * Fetches one building's SI state and then its PI state through the registry and hands the pair to
 * stateCallback once. The public update, dispatch and reregistry calls each wrap a companion
 * function in execute, and each function drops input whose building differs from owner. doStart
 * must run first: it registers for registry events and issues the SI request, whose answer
 * triggers the PI request.
 */
package com.bramerel.positioning

import com.bramerel.positioning.core.remote.pojo.BuildingPiState
import com.bramerel.positioning.core.remote.pojo.BuildingSiState
import com.bramerel.positioning.core.remote.pojo.PiReadyState
import com.bramerel.positioning.core.remote.pojo.PiState
import com.bramerel.positioning.core.remote.pojo.SiReadyState
import com.bramerel.positioning.core.remote.pojo.SiState
import java.util.concurrent.atomic.AtomicReference

/**
 * One-shot loader for one building. It requests the SI state, then the PI state, reports both
 * through stateCallback, and then stops itself. Any error event for its building also reports and
 * stops.
 */
class BuildingStateSync (
    scopes: ServiceRegistry,
    serviceContext: TaskScheduler,
    private val owner: IndoorBuildingId,
    private val registry: BuildingStateLoader,
    private val stateCallback: (BuildingSiState, BuildingPiState) -> Unit,
    private val eventCallback: (ErrorKind) -> Unit
) : OrchestratorService(BuildingStateSync::class.java.simpleName, scopes, serviceContext), LocationSource {
    /**
     * Holds the SI state between its arrival and the PI answer; if a PI answer comes while it is
     * still null, the sync stops without calling stateCallback.
     */
    val currentState = AtomicReference<BuildingSiState>()

    override fun doStop() {
        registry.removeEventListener(this)
    }

    override fun doStart() {
        registry.addEventListener(this)
        registry.loadSiState(owner)
    }

    fun update(siVersion: NamedToggle, building: BuildingSiState)
        = execute { applySiState(this, siVersion, building) }
    fun update(piVersion: NamedToggle, building: BuildingPiState)
        = execute { applyPiState(this, piVersion, building) }
    fun dispatch(building: NamedToggle, eventType: ErrorKind)
        = execute { handleEvent(this, building, eventType) }
    fun reregistry(building: NamedToggle, eventType: ErrorKind)
        = execute { handleEventAndRefresh(this, building, eventType) }

    private companion object {
        private fun applySiState(manager: BuildingStateSync, siVersion: NamedToggle, building: BuildingSiState) {
            if (manager.owner != siVersion) {
                return
            }

            // An inactive or unavailable SI state ends the sync at once with a PI state of
            // UNAVAILABLE and INACTIVE, and no PI request is made.
            if (building.useState == SiReadyState.INACTIVE || building.state == SiState.UNAVAILABLE) {
                manager.stateCallback(building, BuildingPiState(PiState.UNAVAILABLE, PiReadyState.INACTIVE))
                manager.stopOrchestrator()
                return
            }

            manager.currentState.set(building)

            manager.registry.loadPiState(siVersion)
        }

        private fun handleEvent(manager: BuildingStateSync, building: NamedToggle, eventType: ErrorKind) {
            // Errors for other buildings are ignored, as their responses are.
            if (manager.owner != building) {
                return
            }
            manager.eventCallback(eventType)
            manager.stopOrchestrator()
        }

        private fun applyPiState(manager: BuildingStateSync, piVersion: NamedToggle, building: BuildingPiState) {
            if (manager.owner != piVersion) {
                return
            }

            manager.currentState.get()?.let { cachedState ->
                manager.stateCallback(cachedState, building)
            }
            manager.stopOrchestrator()
        }

        /**
         * Acts as handleEvent does: for the owner it reports the event and stops.
         */
        private fun handleEventAndRefresh(manager: BuildingStateSync, building: NamedToggle, eventType: ErrorKind) {
            if (manager.owner != building) {
                return
            }
            manager.eventCallback(eventType)
            manager.stopOrchestrator()
        }
    }
}
