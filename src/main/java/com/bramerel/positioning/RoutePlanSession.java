/*
 * WifiOrchestrator that turns each submitted Wi-Fi reading into a global locate request on its
 * eventBus, run through runGuarded with the flag true.
 */
package com.bramerel.positioning;

import java.util.List;

import kotlin.Unit;

public final class RoutePlanSession extends WifiOrchestrator {
    public RoutePlanSession(ServiceRegistry coroutineScopes, TaskScheduler taskScheduler, LocateRequestSender remoteLocator, DelegatingPositioningSource pdrCore, boolean enabled, BaseFixTask xyoGateway, List list, WifiReading wifiProbe, String tagLabel) {
        // Arguments are reordered into the superclass order, and the class's simple name is passed
        // first.
        super(RoutePlanSession.class.getSimpleName(), coroutineScopes, taskScheduler, xyoGateway, remoteLocator, pdrCore, enabled, wifiProbe, list, tagLabel);
    }

    public static final Unit publishReading(RoutePlanSession routePlanSession, WifiReading wifiReading) {
        routePlanSession.eventBus.requestGlobalLocate(wifiReading);
        return Unit.INSTANCE;
    }

    @Override
    public final void submitReading(WifiReading wifiReading) {
        runGuarded(true, () -> publishReading(this, wifiReading));
    }
}
