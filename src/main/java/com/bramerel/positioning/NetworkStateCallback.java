/*
 * Listens for connectivity changes on behalf of a NetworkRequestManager, logging each one under
 * that manager's class name. Loss and unavailability also walk manager.inFlight, which
 * RetryingCallback reads too. Every entry is cast to PositioningController2 and gets one
 * NETWORK_UNAVAILABLE error at ERROR_LEVEL3. With no registered controllers, only the log line is
 * written.
 */
package com.bramerel.positioning;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import java.util.Iterator;

/**
 * Logs network changes and reports an unavailable network to every registered positioning controller.
 */
public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    /**
     * Its inFlight collection supplies the controllers to notify.
     */
    public final NetworkRequestManager manager;

    public NetworkStateCallback(NetworkRequestManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onAvailable(Network network) {
        // Available and losing events are only logged, at debug and warning level.
        super.onAvailable(network);
        AppLogger.logDebug("onAvailable", NetworkRequestManager.class.getSimpleName());
    }

    @Override
    public final void onLosing(Network network, int maxMsToLive) {
        super.onLosing(network, maxMsToLive);
        AppLogger.logWarning("onLosing", NetworkRequestManager.class.getSimpleName());
    }

    @Override
    public final void onLost(Network network) {
        super.onLost(network);
        AppLogger.logError("onLost", NetworkRequestManager.class.getSimpleName());
        Iterator iterator = this.manager.inFlight.iterator();
        while (iterator.hasNext()) {
            // A new one-element array and event are built for each controller, so no controller
            // shares an event object with another.
            FeedbackEvent[] errors = new FeedbackEvent[1];
            PositioningController2 controller = (PositioningController2) iterator.next();
            Context context = controller.context;
            // The message is resolved through each controller's own context, so it follows that
            // context's resources.
            errors[0] = new FeedbackEvent(FeedbackLevel.ERROR_LEVEL3, FeedbackCode.NETWORK_UNAVAILABLE, context.getString(R.string.network_unavailable));
            controller.reportErrors(errors);
        }
    }

    @Override
    public final void onUnavailable() {
        super.onUnavailable();
        AppLogger.logError("onUnavailable", NetworkRequestManager.class.getSimpleName());
        Iterator iterator = this.manager.inFlight.iterator();
        while (iterator.hasNext()) {
            FeedbackEvent[] errors = new FeedbackEvent[1];
            PositioningController2 controller = (PositioningController2) iterator.next();
            Context context = controller.context;
            errors[0] = new FeedbackEvent(FeedbackLevel.ERROR_LEVEL3, FeedbackCode.NETWORK_UNAVAILABLE, context.getString(R.string.network_unavailable));
            controller.reportErrors(errors);
        }
    }
}
