/*
 * Turns session events into mode changes, each run on the controller's executor. A session end
 * resets the mode to INITIALIZING. Entering the floor of the last known position switches to
 * INDOOR_HORIZONTAL and resubmits that position.
 */
package com.bramerel.positioning

internal class IndoorStateHandler(private val manager: PositioningController3) : SessionObserver2 {
    override fun onSessionEnd() {
        manager.execute {
            manager.name
            manager.updateMode(FloorChangeState.INITIALIZING)
        }
    }

    override fun onFloorEnter(toggle: NamedToggle) {
        manager.execute {
            toggle.toString()
            manager.name
            // With no last position there is nothing to resubmit, so the floor event is dropped.
            val last = manager.lastPosition ?: return@execute
            if (last.floor.position == toggle) {
                toggle.toString()
                manager.updateMode(FloorChangeState.INDOOR_HORIZONTAL)
                manager.submitPosition(last)
            } else {
                last.floor.position.toString()
            }
        }
    }
}
