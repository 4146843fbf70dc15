/*
 * Drives one Wi-Fi reading round and fans the outcomes out to OrchestratorListeners held in a
 * copy-on-write list. The constructor registers this object with the event bus, the Wi-Fi source's
 * delegate and scanState, and releaseTaskProcessor undoes all three and clears the listeners, so
 * the two must be paired. Each callback runs through runGuarded, which asks scanState for an
 * (abort, reason) pair and then either runs the block or flushes with the reason and stops. Valid
 * readings are kept in lastReading and handed to submitReading; results, errors, empty results and
 * quota exhaustion each notify the listeners and stop.
 */
package com.bramerel.positioning;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 协调一次 Wi-Fi 读数流程，并把各类结果分发给 orchestrator 监听器。
 */
public abstract class WifiOrchestrator
        extends OrchestratorService
        implements SensorListener, PositionListener2 {

    // orchestrator 监听器列表，用于向外分发结果。
    public final CopyOnWriteArrayList<OrchestratorListener> listeners;

    // 每次执行前提供是否中止及中止原因。
    public final BaseFixTask scanState;

    /**
     * Registered with at construction and deregistered in releaseTaskProcessor.
     */
    public final LocateRequestSender eventBus;

    // Wi-Fi 数据源，提供可用性并注册此组件为监听者。
    public final DelegatingPositioningSource wifiSource;

    // 为 true 时，收到无效读数后按数据源可用性继续请求扫描，而不是直接停止。
    public final boolean validReadings;

    // 流程标签，用于中止原因等消息。
    public final String label;

    // 最近一次收到的有效 Wi-Fi 读数。
    public volatile WifiReading lastReading;

    /**
     * @param tag 组件标识。
     * @param serviceDispatcher 服务注册表。
     * @param taskScheduler 任务调度器。
     * @param scanState 提供是否中止流程的判定。
     * @param eventBus 注册此组件为事件监听者。
     * @param wifiSource Wi-Fi 数据源，注册此组件为监听者。
     * @param validReadings 无效读数后是否继续请求扫描。
     * @param lastReading 上一轮的 Wi-Fi 读数，启动时若存在则直接提交。
     * @param listeners orchestrator 监听器集合。
     * @param label 流程标签。
     */
    public WifiOrchestrator(
            String tag,
            ServiceRegistry serviceDispatcher,
            TaskScheduler taskScheduler,
            BaseFixTask scanState,
            LocateRequestSender eventBus,
            DelegatingPositioningSource wifiSource,
            boolean validReadings,
            WifiReading lastReading,
            List<OrchestratorListener> listeners,
            String label) {
        super(tag, serviceDispatcher, taskScheduler);
        this.scanState = scanState;
        this.eventBus = eventBus;
        this.wifiSource = wifiSource;
        this.validReadings = validReadings;
        this.label = label;
        this.lastReading = lastReading;

        // The incoming list is copied, so listeners can be iterated while others are added or
        // removed, and clearing on release leaves the caller's list untouched.
        this.listeners = new CopyOnWriteArrayList<>();
        this.listeners.addAll(listeners);

        eventBus.addEventListener((Listener) this);
        wifiSource.delegate.addListener(this);
        // Binds scanState to this orchestrator; releaseTaskProcessor sets it back to null.
        scanState.currentState = this;
    }

    /**
     * 启动流程：已有读数则直接提交，否则按数据源可用性停止或请求扫描。
     */
    @Override
    public final void doStart() {
        this.runGuarded(true, () -> {
            this.flushScheduler(this.label);
            this.registerOrchestrator(this.scanState);
            WifiReading reading = this.lastReading;
            // A reading kept from an earlier round is submitted at once, and no scan is requested.
            if (reading != null) {
                reading.toString();
                this.submitReading(reading);
                return Unit.INSTANCE;
            }

            // With no reading and an unavailable source, the round stops without notifying any
            // listener.
            if (!this.wifiSource.delegate.isAvailable()) {
                this.stopOrchestrator();
                return Unit.INSTANCE;
            }

            for (OrchestratorListener listener : this.listeners) {
                listener.onRequestScan();
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * 处理 Wi-Fi 读数：无效时通知监听器并按配置请求扫描或停止，有效时保存并提交。
     */
    @Override
    public final void onUpdate(Timestamped update) {
        // Non-Wi-Fi updates give a false condition; the cast below sits inside the block that this
        // condition guards.
        boolean shouldContinue = update instanceof WifiReading;
        this.runGuarded(shouldContinue, () -> {
            WifiReading reading = (WifiReading) update;
            // A reading counts as invalid if flagged as partially duplicated or if it has no MAC
            // entries; listeners hear onInvalid before the retry-or-stop choice.
            if (reading.isPartialDuplicated() || reading.macAddressSignalAttributesMap.isEmpty()) {
                reading.toString();
                String tag = this.name;

                for (OrchestratorListener listener : this.listeners) {
                    listener.onInvalid();
                }

                // With validReadings set, an invalid reading leads to another scan request while
                // the source is available, as in doStart, and stops without a flush only when the
                // source is gone.
                if (this.validReadings) {
                    if (!this.wifiSource.delegate.isAvailable()) {
                        this.stopOrchestrator();
                    } else {
                        for (OrchestratorListener listener : this.listeners) {
                            listener.onRequestScan();
                        }
                    }
                    return Unit.INSTANCE;
                }

                // Otherwise the round flushes with an invalid-reading message and stops.
                this.flushScheduler("Wi-Fi invalid");
                this.stopOrchestrator();
                return Unit.INSTANCE;
            }

            reading.toString();
            String tag = this.name;
            this.flushScheduler("Wi-Fi reading received");
            // The reading is stored before submitting, so a later doStart resubmits it without
            // waiting for a scan.
            this.lastReading = reading;
            this.submitReading(reading);
            return Unit.INSTANCE;
        });
    }

    /**
     * 提交一条有效的 Wi-Fi 读数，由子类实现。
     */
    public abstract void submitReading(WifiReading reading);

    /**
     * Does the same flush and stop as runGuarded's abort path, but through execute and without
     * consulting scanState.
     */
    public final void logAbort(String reason) {
        this.execute(() -> {
            String tag = this.name;
            this.flushScheduler("Abort " + this.label + ", reason: " + reason + '.');
            this.stopOrchestrator();
            return Unit.INSTANCE;
        });
    }

    /**
     * Wi-Fi 扫描中止时停止 orchestrator。
     */
    @Override
    public final void onStop() {
        this.runGuarded(true, () -> {
            String tag = this.name;
            this.flushScheduler("Wi-Fi scan aborted, stop orchestrator.");
            this.stopOrchestrator();
            return Unit.INSTANCE;
        });
    }

    /**
     * 将定位结果包装后交给监听器的 onFallback，并停止 orchestrator。
     */
    @Override
    public final void onStatusChanged(WifiPositioningResult result,
                                      LocateMode mode) {
        this.runGuarded(true, () -> {
            Objects.toString(result);
            Objects.toString(mode);
            String tag = this.name;

            for (OrchestratorListener listener : this.listeners) {
                // Each listener gets its own PositioningResult pairing the converted location with
                // the raw result.
                listener.onFallback(new PositioningResult(PositioningHelpers.toLocation(result),
                        result));
            }
            // Results, errors, empty results and quota exhaustion all stop after notifying, so the
            // round ends at the first of them.
            this.stopOrchestrator();
            return Unit.INSTANCE;
        });
    }

    /**
     * 向监听器转发错误并停止 orchestrator。
     */
    @Override
    public final void onMotionChanged(ErrorKind kind,
                                      LocateMode mode) {
        this.runGuarded(true, () -> {
            Objects.toString(kind);
            Objects.toString(mode);
            String tag = this.name;
            for (OrchestratorListener listener : this.listeners) {
                listener.onError(kind);
            }
            this.stopOrchestrator();
            return Unit.INSTANCE;
        });
    }

    /**
     * Wi-Fi 结果为空时把读数交给监听器，并停止 orchestrator。
     */
    @Override
    public final void onPositionChanged(LocateMode mode,
                                        WifiReading reading) {
        this.runGuarded(true, () -> {
            Objects.toString(mode);
            String tag = this.name;
            this.flushScheduler("Wi-Fi result empty");

            for (OrchestratorListener listener : this.listeners) {
                listener.onWifiReading(reading);
            }
            this.stopOrchestrator();
            return Unit.INSTANCE;
        });
    }

    /**
     * Wi-Fi 配额用尽时通知监听器，并停止 orchestrator。
     */
    @Override
    public final void onDelay(long ts) {
        this.runGuarded(true, () -> {
            String tag = this.name;
            this.flushScheduler("Wi-Fi Quota empty");

            for (OrchestratorListener listener : this.listeners) {
                listener.onQuotaEmpty(ts);
            }
            this.stopOrchestrator();
            return Unit.INSTANCE;
        });
    }

    /**
     * 注销各处监听并清空监听器列表。
     */
    @Override
    public final void releaseTaskProcessor() {
        // The parent release runs first; then each registration made in the constructor is undone.
        super.releaseTaskProcessor();
        this.eventBus.removeEventListener((Listener) this);
        this.wifiSource.delegate.removeListener(this);
        this.scanState.currentState = null;
        // Cleared last, so any later notification reaches no listener.
        this.listeners.clear();
    }

    /**
     * 仅当 scanState 未要求中止时执行 block，否则记录中止原因并停止。
     */
    public final void runGuarded(final boolean shouldContinue,
                                 final Function0<Unit> block) {
        this.executeIf(shouldContinue, () -> {
            String tag = this.name;
            Pair<Boolean, String> fixPair = this.scanState.getFixPair();
            boolean needScan = fixPair.component1();
            String reason = fixPair.component2();
            // A true first element means abort; for example, DisabledScanState always answers
            // false, so with it the block always runs.
            if (!needScan) {
                block.invoke();
                return Unit.INSTANCE;
            }

            // Example: label "locate" and reason "no floor" give the message "Abort locate,
            // reason: no floor."
            this.flushScheduler("Abort " + this.label + ", reason: " + reason + '.');
            this.stopOrchestrator();
            return Unit.INSTANCE;
        });
    }
}
