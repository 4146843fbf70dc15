/*
 * Owns two step components built from the same registry, counter and PositioningManager, and
 * attaches only one of them as a dependency, chosen from settings.travelMode each time the task
 * processor starts. The other is explicitly removed, so switching travel mode and restarting swaps
 * which engine runs. Every sensor sample this engine receives is relayed unchanged to its own
 * listeners.
 */
package com.bramerel.positioning;

import java.util.Iterator;

import kotlin.NoWhenBranchMatchedException;

public final class DualModeEngine extends LifecycleComponent implements SensorDataListener2 {
  public final VirtualStepComponent normalEngine;
  public final VirtualStepTimer adaptiveEngine;
  /**
   * Source of the travel mode read in initTaskProcessor.
   */
  public final BuildingStateCache settings;

  public DualModeEngine(
      ServiceRegistry serviceProvider,
      ThrottledEventCounter timedCounter,
      PositioningManager settings,
      BuildingStateCache defaultSettings) {
    super(DualModeEngine.class.getSimpleName(), serviceProvider, timedCounter);
    this.settings = defaultSettings;
    // Both engines exist for the whole lifetime of this object; initTaskProcessor only attaches or
    // detaches them.
    this.normalEngine = new VirtualStepComponent(serviceProvider, timedCounter, settings);
    this.adaptiveEngine = new VirtualStepTimer(serviceProvider, timedCounter, settings);
  }

  @Override
  public final void initTaskProcessor() {
    super.initTaskProcessor();
    // The choice rests on the enum's ordinal, so reordering that enum's constants swaps the
    // engines: ordinal 0 runs adaptiveEngine, ordinal 1 runs normalEngine.
    switch (settings.travelMode.ordinal()) {
      case 0:
        removeDependency(normalEngine);
        addDependency(adaptiveEngine, true);
        break;
      case 1:
        addDependency(normalEngine, true);
        removeDependency(adaptiveEngine);
        break;
      default:
        // Any other ordinal throws, so a new travel-mode constant makes initTaskProcessor fail
        // until it gets its own case here.
        throw new NoWhenBranchMatchedException();
    }
  }

  @Override
  public final void onSensorSample(double value, long timestamp, Motion motion) {
    // Every registered listener is cast to SensorDataListener2 and gets the same value, timestamp
    // and motion.
    Iterator iterator = eventListeners.iterator();
    while (iterator.hasNext()) {
      ((SensorDataListener2) iterator.next()).onSensorSample(value, timestamp, motion);
    }
  }
}
