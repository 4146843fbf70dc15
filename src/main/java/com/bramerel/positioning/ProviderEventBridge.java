/*
 * Reacts to orchestrator events for a PositioningController2. A scan request is routed by the
 * active tracker's type, a Wi-Fi reading starts a global fix that answers through a
 * WeakSignalNotifier, and fallback results go to the host's location update. Errors and an empty
 * quota become feedback events on the host.
 */
package com.bramerel.positioning;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

/**
 * Forwards orchestrator callbacks to the host. Scan, reading and fallback events go through
 * execute, while errors are reported directly.
 */
public final class ProviderEventBridge implements OrchestratorListener {
    public final PositioningController2 host;

    public ProviderEventBridge(PositioningController2 host) {
        this.host = host;
    }

    @Override
    public final void onRequestScan() {
        host.execute(() -> {
            PositioningController3 provider = host.engineSelector.tracker;
            // Only these three tracker types react. Any other tracker leaves the request
            // unanswered.
            if (provider instanceof IndoorPositionController) {
                ((IndoorPositionController) provider).reporter.requestScan();
            } else if (provider instanceof FingerprintLocator) {
                Pair quota = host.locationRepository.latestReading();
                // The delay is the reading's second value raised to at least 30000: 12000 becomes
                // 30000, while 45000 stays 45000.
                long quotaTime = ((Number) quota.getSecond()).longValue();
                ((FingerprintLocator) provider).scheduleScan(
                        // 检查下一次扫描时刻
                        quotaTime <= 30000L ? 30000L : quotaTime,
                        host.context.getString(R.string.periodic_global_location_fix));
            } else if (provider instanceof HorizontalPositioner) {
                ((HorizontalPositioner) provider).sensorLocator.scheduleWifiRescan();
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public final void onWifiReading(WifiReading scan) {
        host.execute(() -> {
            // The fix runs on host.refreshTask, and its result or weak-signal report goes back
            // through the notifier.
            host.globalFixTask.requestFix(host.refreshTask, CollectionsKt.listOf(new WeakSignalNotifier(host)));
            return Unit.INSTANCE;
        });
    }

    @Override
    public final void onError(ErrorKind errorCode) {
        host.reportErrors(
                FeedbackFactory.createErrorForKind(host.context, errorCode));
    }

    @Override
    public final void onQuotaEmpty(long nextScanTime) {
        // The shown wait is the latest reading's second value in milliseconds, rounded up to whole
        // seconds; for example, 1500 is shown as 2.
        host.reportErrors(
                new FeedbackEvent(
                        FeedbackLevel.ERROR_LEVEL2,
                        FeedbackCode.REFRESH_LOCATION_NOT_READY,
                        host.context.getString(
                                R.string.refresh_location_not_ready,
                                String.valueOf((long) Math.ceil(((Number) host.locationRepository.latestReading().getSecond()).longValue() / 1000.0))
                        )
                )
        );
    }

    @Override
    public final void onFallback(PositioningResult result) {
        host.execute(() -> {
            host.onLocationUpdate(result);
            return Unit.INSTANCE;
        });
    }
}
