/*
 * Turns session callbacks into floor-change state updates on the controller, each run through
 * controller.execute. Starting a session sets INITIALIZING. Entering a floor that equals the last
 * position's floor position switches to INDOOR_HORIZONTAL and resubmits that position. Pausing
 * while a floor change is in progress falls back to INDOOR_HORIZONTAL and refreshes the floor
 * locator's transitions.
 */
package com.bramerel.positioning

class SessionEventHandler(private val controller: IndoorPositionController) : SessionListener {

    override fun onSessionStart() {
        controller.execute {
            controller.updateMode(FloorChangeState.INITIALIZING)
        }
    }

    override fun onFloorEnter(floorId: NamedToggle) {
        controller.execute {
            floorId.toString()
            val currentFix = controller.lastPosition

            // Without a last position, the floor enter is ignored.
            if (currentFix != null) {
                if (currentFix.floor.position == floorId) {
                    floorId.toString()
                    controller.updateMode(FloorChangeState.INDOOR_HORIZONTAL)
                    controller.submitPosition(currentFix)
                } else {
                    currentFix.floor.position.toString()
                }
            }
        }
    }

    override fun onSessionPause() {
        controller.execute {
            val currentState = controller.config.currentEnvironment
            if (currentState == null) {
                return@execute
            }

            if (FloorChangeUtil.isFloorChanging(currentState)) {
                controller.updateMode(FloorChangeState.INDOOR_HORIZONTAL)
                controller.floorLocator.refreshTransitions()
            }
        }
    }
}
