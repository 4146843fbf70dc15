package com.bramerel.positioning;

import android.content.Context;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

/**
 * Base class that reports server connection feedback while positioning is recovering.
 */
public abstract class ServerConnectionBase extends LifecycleComponent implements ErrorListener, MapDataListener, PositioningCallback {

  public final Context context;

  /**
   * Fixed ids let a later state cancel exactly these two scheduled feedback tasks.
   */
  public final String firstDelayTaskId = "delayTaskIdFirstHalf";

  public final String secondDelayTaskId = "delayTaskIdSecondHalf";

  public final AtomicBoolean recovering = new AtomicBoolean(false);

  @Override
  public final void onError(ErrorKind errorKind) {
    execute(() -> {
      ErrorKind stateInt = errorKind;
      notifyStatus(FeedbackFactory.createErrorForKind(context, stateInt));
      return Unit.INSTANCE;
    });
  }

  @Override
  public final void onFloorChanged(FloorChangeState floorChangeState) {
    execute(() -> {
      FloorChangeState state = floorChangeState;
      reportFloorChanged(state);
      return Unit.INSTANCE;
    });
  }

  /**
   * Constructor for ServerConnectionBase.
   *
   * @param context the context used to look up feedback messages
   * @param taskName the name of this component
   */
  public ServerConnectionBase(
      Context context,
      ServiceRegistry serviceRegistry,
      ThrottledEventCounter eventExecutorService,
      String taskName) {
    super(taskName, serviceRegistry, eventExecutorService);
    this.context = context;

  }

  /**
   * Recovery schedules an escalating pair of notices: the connecting notice at 7 s and the
   * connection-lost notice at 14 s. A later non-recovery state cancels both.
   */
  private void reportFloorChanged(FloorChangeState state) {
    if (state == FloorChangeState.PF_RECOVERY) {
      recovering.set(true);
      submitDelayTask(firstDelayTaskId, 7_000L, () -> {
        String taskName = name;
        FeedbackEvent event = new FeedbackEvent(
            FeedbackLevel.ERROR_LEVEL2,
            FeedbackCode.CONNECTING_TO_SERVER,
            context.getString(R.string.connecting_to_server));
        notifyStatus(event);
        return Unit.INSTANCE;
      });
      submitDelayTask(secondDelayTaskId, 14_000L, () -> {
        String taskName = name;
        FeedbackEvent event = new FeedbackEvent(
            FeedbackLevel.ERROR_LEVEL3,
            FeedbackCode.SERVER_CONNECTION_LOST,
            context.getString(R.string.server_connection_lost));
        notifyStatus(event);

        return Unit.INSTANCE;
      });
    } else if (recovering.compareAndSet(true, false)) {
      cancelDelayTask(firstDelayTaskId);
      cancelDelayTask(secondDelayTaskId);
    }
  }

  /**
   * Resets the recovering state flag.
   */
  @Override
  public final void doStop() {
    // Only clears the flag; after this, a non-recovery state cancels nothing.
    recovering.set(false);
  }

  /**
   * Notifies all registered {@link FeedbackListener} instances of the new status.
   *
   * @param status the new {@link FeedbackEvent} object to be broadcast to all results listeners
   */
  public final void notifyStatus(FeedbackEvent status) {
    // Every registered listener must be a FeedbackListener, because each one is cast before
    // notifying.
    Iterator iterator = eventListeners.iterator();
    while (iterator.hasNext()) {
      ((FeedbackListener) iterator.next()).onFeedbackEvent(status);
    }
  }
}
