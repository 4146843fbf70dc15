package com.bramerel.positioning

/**
 * Every callback runs its work through controller.execute.
 */
class SessionEventHandler(private val controller: IndoorPositionController) : SessionListener {

    override fun onSessionStart() {
        controller.execute {
            controller.setFloorState(FloorChangeState.INITIALIZING)
        }
    }

    override fun onFloorEnter(floorId: FloorId) {
        controller.execute {
            floorId.toString()
            val currentFix = controller.lastFix

            if (currentFix != null) {
                // Publishes the last fix only when its floor position matches the entered floor;
                // otherwise nothing changes.
                if (currentFix.floor.position == floorId) {
                    floorId.toString()
                    controller.setFloorState(FloorChangeState.INDOOR_HORIZONTAL)
                    controller.publishFix(currentFix)
                } else {
                    currentFix.floor.position.toString()
                }
            }
        }
    }

    override fun onSessionPause() {
        controller.execute {
            val currentState = controller.floorState.current
            // With no floor state yet, there is nothing to undo.
            if (currentState == null) {
                return@execute
            }

            // A pause during a floor change returns to horizontal and cancels the change.
            if (FloorChangeUtil.isFloorChanging(currentState)) {
                controller.setFloorState(FloorChangeState.INDOOR_HORIZONTAL)
                controller.floorLocator.cancelFloorChange()
            }
        }
    }
}
