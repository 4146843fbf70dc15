package com.bramerel.positioning

internal class IndoorStateHandler(private val manager: HorizontalPositioner) : SessionObserver2 {
    override fun reset() {
        // Returns the manager to INITIALIZING on its executor.
        manager.execute2 {
            manager.name
            manager.updateState(FloorChangeState.INITIALIZING)
        }
    }

    override fun onFloorEntered(toggle: NamedToggle) {
        manager.execute2 {
            toggle.toString()
            manager.name
            val last = manager.lastLocation ?: return@execute2
            // Only when the last location is on the entered floor does the state become
            // INDOOR_HORIZONTAL and the location get republished. Otherwise nothing changes.
            if (last.floor.position == toggle) {
                toggle.toString()
                manager.updateState(FloorChangeState.INDOOR_HORIZONTAL)
                manager.publishLocation(last)
            } else {
                last.floor.position.toString()
            }
        }
    }
}
