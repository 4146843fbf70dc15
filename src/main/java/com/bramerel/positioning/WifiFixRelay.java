/*
 * Reacts to orchestrator events for a PeriodicWifiScanTask. A Wi-Fi reading restarts every
 * listener, and a fallback hands its Wi-Fi result to each listener as a sample. An invalid Wi-Fi
 * result schedules a rescan with zero delay, while an empty quota schedules one after
 * nextScanTime.
 */
package com.bramerel.positioning;

import kotlin.Unit;

/**
 * Relays orchestrator callbacks to the host's sinks and scan scheduling. Each is posted through
 * execute.
 */
public final class WifiFixRelay implements OrchestratorListener {
    public final PeriodicWifiScanTask host;

    public WifiFixRelay(PeriodicWifiScanTask host) {
        this.host = host;
    }

    @Override
    public final void onWifiReading(WifiReading scan) {
        host.execute(() -> {
            // Every listener must be a HorizontalPositioner, since each is cast to one.
            for (Object sink : host.eventListeners) {
                ((HorizontalPositioner) sink).restart();
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public final void onFallback(PositioningResult result) {
        host.execute(() -> {
            WifiPositioningResult wifiResult = result.wifiResult;
            // Fallbacks without a Wi-Fi result are dropped silently.
            if (wifiResult != null) {
                for (Object sink : host.eventListeners) {
                    ((HorizontalPositioner) sink).handleSample(wifiResult);
                }
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public final void onInvalid() {
        host.execute(() -> {
            host.scheduleWithDelay(
                    0L,
                    host.context.getString(R.string.global_location_fix_invalid_wifi));
            return Unit.INSTANCE;
        });
    }

    @Override
    public final void onQuotaEmpty(long nextScanTime) {
        host.execute(() -> {
            host.scheduleWithDelay(
                    nextScanTime,
                    host.context.getString(R.string.periodic_global_location_fix_on_wifi_quota_recovered));
            return Unit.INSTANCE;
        });
    }
}
