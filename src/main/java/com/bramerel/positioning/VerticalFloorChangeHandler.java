/*
 * Fix task tied to vertical floor changes. getFixPair reports (true, a reason) while the cached
 * floor change state counts as changing, and (false, empty) otherwise. It listens to the
 * positioning controller from init to release. On every location event it logs an abort on the
 * current orchestrator, if there is one, and stops it, all on the task's executor.
 */
package com.bramerel.positioning;

import kotlin.Pair;
import kotlin.Unit;

/**
 * Fix task that reports the floor as changing while a vertical floor change is in progress and
 * finishes as soon as a vertical floor change starts.
 */
public final class VerticalFloorChangeHandler extends BaseFixTask implements LocationListener {
  public final PositioningController listenerRegistry;
  public final BuildingStateCache floorChangeMonitor;

  public VerticalFloorChangeHandler(ServiceRegistry serviceRegistry, ThrottledEventCounter eventExecutorService,
                             PositioningController listenerRegistry, BuildingStateCache floorChangeMonitor) {
    super(VerticalFloorChangeHandler.class.getSimpleName(),serviceRegistry,eventExecutorService);
    this.listenerRegistry = listenerRegistry;
    this.floorChangeMonitor = floorChangeMonitor;
  }


  @Override
  public final Pair<Boolean,String> getFixPair() {
    FloorChangeState changeState = floorChangeMonitor.currentEnvironment;
    // No cached state yet is treated the same as not changing.
    if(changeState == null) return new Pair<>(false, "");
    if(FloorChangeUtil.isFloorChanging(changeState)) return new Pair<>(true, "Vertical Floor Changing");
    return new Pair<>(false, "");
  }

  @Override
  public final void initTaskProcessor() {
    // Listening starts only after the base processor is initialised, and releaseTaskProcessor
    // removes the listener after the base release.
    super.initTaskProcessor();
    listenerRegistry.addEventListener((Listener) this);
  }

  @Override
  public final void releaseTaskProcessor() {
    super.releaseTaskProcessor();
    listenerRegistry.removeEventListener(this);
  }

  @Override
  public final void onEventWithSource(BluePoint source, LocationFix eventType, ChangeExtra flagObject) {
    // Any event stops the orchestrator, whatever its type or extra. The null check covers the case
    // where no orchestrator is active.
    execute(()-> {
        WifiOrchestrator state = currentState;
        if (state != null) {
          state.logAbort("Vertical Floor Change Starts");
        }
        stopOrchestrator();
        return Unit.INSTANCE;
    });
  }
}
