package com.bramerel.positioning;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

/**
 * Asks the locator for a new estimate once the cached data is ready and reports data updates to the
 * registered callbacks.
 */
public final class PositioningController4 extends OrchestratorService implements
    SessionObserver, MapListener, GeoStateListener {
  public final AbstractLocator provider;
  public final LocationDispatcher sensorRegistry;
  public final BarrierTileManager outputGate;
  public final PendingSampleQueue buffer;
  public volatile Map currentData;
  public final AtomicBoolean needsRefresh;

  public final CopyOnWriteArrayList<PositioningCallback> listeners;

  public PositioningController4(ServiceRegistry registry, TaskScheduler scheduler,
      AbstractLocator provider,
      LocationDispatcher sensorRegistry, BarrierTileManager outputGate,
      PendingSampleQueue buffer, Map initialData, List<PositioningCallback> listeners) {
    // The simple class name is passed as the service name.
    super(PositioningController4.class.getSimpleName(), registry, scheduler);
    this.provider = provider;
    this.sensorRegistry = sensorRegistry;
    this.outputGate = outputGate;
    this.buffer = buffer;
    this.currentData = initialData;
    // Starts armed, so the first time the data is ready requestUpdate makes exactly one call to
    // provider.stopAll.
    this.needsRefresh = new AtomicBoolean(true);
    this.listeners = new CopyOnWriteArrayList<>();
    // The callbacks are copied into a CopyOnWriteArrayList, so the loops below iterate over a
    // snapshot even if the list is cleared or changed meanwhile.
    this.listeners.addAll(listeners);
  }

  /**
   * Unregisters from all sources, drops the callbacks and re-arms the update request.
   */
  @Override
  public final void doStop() {
    // Re-arming here lets a later start issue a fresh request.
    outputGate.removeEventListener(this);
    provider.removeEventListener(this);
    sensorRegistry.removeEventListener(this);
    listeners.clear();
    needsRefresh.set(true);
  }

  /**
   * This and the next three callbacks only run requestUpdate through execute, so each readiness
   * check runs as a task of this service.
   */
  @Override
  public void onRequestFinished(TileKey indoorId) {
    execute(() -> {
      requestUpdate();
      return Unit.INSTANCE;
    });
  }

  @Override
  public void onRequestStarted(TileKey indoorId) {
    execute(() -> {
      requestUpdate();
      return Unit.INSTANCE;
    });
  }

  @Override
  public void onResult(Building indoorResult) {
    execute(() -> {
      requestUpdate();
      return Unit.INSTANCE;
    });
  }

  @Override
  public void onDataLoaded(NamedToggle frame, Set activeIds) {
    execute(() -> {
      requestUpdate();
      return Unit.INSTANCE;
    });
  }

  /**
   * Forwards an error to the registered callbacks.
   */
  @Override
  public void onError(ErrorKind code) {
    // The callbacks are notified before stopping, so they see the error while this controller is
    // still running.
    execute(() -> {
      for (PositioningCallback callback : this.listeners) {
        callback.onError(code);
      }
      stopOrchestrator();
      return Unit.INSTANCE;
    });
  }

  /**
   * Stores the new data and either finishes, continues with the next pending sample, reports success or waits
   * for the caches to become ready.
   *
   * @param geoData  geo dataset
   * @param stats    update stats
   */
  @Override
  public void onSegmentsUpdated(LinkedHashMap geoData,
      ParticlesSummary stats) {
    var data = (Map) geoData;
    execute(() -> {
      currentData = data;
      // A dataset without points ends the run: callbacks get onFinish, queued samples are dropped
      // and the service stops.
      if (!GeoStatistics.hasAnyPoints(data)) {
        for (PositioningCallback callback : this.listeners) {
          callback.onFinish();
        }
        buffer.pending.clear();
        stopOrchestrator();
      } else if (outputGate.checkIndoorReady(data)) {
        // poll returns null on an empty queue. Only then is success reported; otherwise the next
        // sample is fed and its update arrives here again.
        var command = buffer.pending.poll();
        if (command == null) {
          for (PositioningCallback callback : this.listeners) {
            callback.onSuccess(data);
          }
          stopOrchestrator();
        } else {
          provider.handleSensorEvent(command);
        }
      } else {
        // The data is not ready yet, so the caches are refreshed and the flag is re-armed. The
        // next readiness callback can then request again.
        outputGate.updateCaches(data);
        needsRefresh.set(true);
      }
      return Unit.INSTANCE;
    });
  }

  @Override
  public void onSessionStarted(LocationFix fix, FloorChangeReason state) {
    dispatchTransitionStart(fix, state);
  }

  /**
   * Drops pending samples unless the transition is horizontal, then stops.
   */
  public final void dispatchTransitionStart(LocationFix location, FloorChangeReason state) {
    execute(() -> {
      // Only the two horizontal transitions keep the queued samples. In every case the service
      // stops.
      if (state != FloorChangeReason.HORIZONTAL_I2O && state != FloorChangeReason.HORIZONTAL_B2B) {
        buffer.pending.clear();
      }
      stopOrchestrator();
      return Unit.INSTANCE;
    });
  }

  @Override
  public void onSessionStopped(LocationFix location, FloorChangeReason state) {
    dispatchTransitionEnd(location, state);
  }

  /**
   * Drops pending samples unless the transition is horizontal, then stops.
   */
  public final void dispatchTransitionEnd(LocationFix location, FloorChangeReason state) {
    execute(() -> {
      // Same rule as the transition start: horizontal transitions keep the queue.
      if (state != FloorChangeReason.HORIZONTAL_I2O && state != FloorChangeReason.HORIZONTAL_B2B) {
        buffer.pending.clear();
      }
      stopOrchestrator();
      return Unit.INSTANCE;
    });

  }

  /**
   * Asks the locator for a new estimate once the data is ready, at most once until re-armed.
   */
  public final void requestUpdate() {
    if (this.outputGate.checkIndoorReady(this.currentData)) {
      // compareAndSet lets only one caller through until the flag is set again by stop or by an
      // unready update.
      if (this.needsRefresh.compareAndSet(true, false)) {
        provider.stopAll();
      }
    }
  }

  /**
   * Registers with all sources and refreshes the caches for the current data.
   */
  @Override
  public final void doStart() {
    // Observers are added before updateCaches, so any callback that the cache update causes
    // reaches this controller.
    outputGate.addEventListener(this);
    provider.addEventListener(this);
    sensorRegistry.addEventListener(this);
    outputGate.updateCaches(currentData);
  }
}
