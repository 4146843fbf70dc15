package com.bramerel.positioning;

import android.content.Context;

import kotlin.Unit;

public final class IndoorLocator extends ServerConnectionBase implements SessionListener, MeasurementListener, LocationListener, OrchestratorListener, SensorListener2, IndoorPositionListener {
    public IndoorLocator(ServiceRegistry serviceRegistry, ThrottledEventCounter throttledEventCounter, Context context) {
        super(context, serviceRegistry, throttledEventCounter, IndoorLocator.class.getSimpleName());
    }

    @Override
    public void onStarted() {
        // Both onStarted and onReset2 report the same unexpected-error status. It is built from
        // context inside the block given to execute.
        execute(() -> {
            notifyStatus(FeedbackFactory.createUnexpectedError(context));
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onReset2() {
        execute(() -> {
            notifyStatus(FeedbackFactory.createUnexpectedError(context));
            return Unit.INSTANCE;
        });
    }
}
