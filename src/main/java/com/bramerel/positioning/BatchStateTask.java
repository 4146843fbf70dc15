/*
 * A Wi-Fi orchestrator variant that, instead of processing readings itself, sends every reading to
 * the event bus as a horizontal fix together with the targets given at construction.
 */
package com.bramerel.positioning;

import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

/**
 * Task that forwards each Wi-Fi reading to the event bus together with the configured targets.
 */
public final class BatchStateTask extends WifiOrchestrator {
  public final Set targets;

  public BatchStateTask(
      ServiceRegistry serviceRegistry,
      TaskScheduler timeKeeper,
      BaseFixTask processor, LocateRequestSender sender,
      DelegatingPositioningSource wifiStateDetector,
      Set targets,
      List requestBuildingIds,
      String requestId) {
    super(BatchStateTask.class.getSimpleName(),
        serviceRegistry,
        timeKeeper,
        processor,
        sender, wifiStateDetector,
        false,
        null,
        requestBuildingIds, requestId);
    this.targets = targets;
  }

  @Override
  public final void submitReading(WifiReading wifiReading) {
    // Each reading takes a fresh list copy of the target set, so later changes to the set appear
    // in the next send.
    runGuarded(true, () -> {
      eventBus.sendHorizontalFix(wifiReading, CollectionsKt.toList(targets));
      return Unit.INSTANCE;
    });
  }
}
