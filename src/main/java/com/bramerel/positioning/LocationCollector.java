/*
 * Gathers the list of user-facing problem messages and hands it to a callback. A preference flag
 * read from PositioningManager decides whether the missing-sensor check runs. While the flag is
 * false, providers for the keys of SensorPositioner.sensorIntervals are checked, a missing-sensor
 * error is put first when any are absent, and the flag is rewritten to whether none were missing.
 * Once the flag is true, later calls skip that check and deliver only the issues collected from
 * AndroidCheckList with CheckState.
 */
package com.bramerel.positioning;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class LocationCollector {

    // 用于构建缺失传感器的反馈。
    public final Context context;

    // 提供缺失传感器与检查问题列表。
    public final AndroidCheckList store;

    // 检查问题时使用的状态。
    public final CheckState cache;

    // 读取与写入标记的设置。
    public final PositioningManager settings;

    /**
     * @param context 用于构建反馈。
     * @param store 提供设备传感器列表以检测缺失项。
     * @param cache 检查问题时使用的状态。
     * @param settings 读取与写入标记的设置。
     */
    public LocationCollector(Context context, AndroidCheckList store, CheckState cache, PositioningManager settings) {
        this.context = context;
        this.store = store;
        this.cache = cache;
        this.settings = settings;
    }

    /**
     * deliver is invoked exactly once per call, from inside this method, with the assembled list.
     */
    public final void collect(final Function1<? super List<String>, Unit> deliver) {
        Function1 onResult;

        boolean origGranted;
        // The flag is read through PreferenceFlagReader and unboxed right here, so the read
        // completes before either branch is chosen.
        origGranted = ((Boolean) kotlinx.coroutines.h_2.f(
            null,
            new PreferenceFlagReader(this.settings, null),
            1,
            null
        )).booleanValue();

        if (!origGranted) {
            final List collected = new ArrayList();
            onResult = new Function1<List<String>, Unit>() {
                @Override
                public Unit invoke(List<String> requiredResult) {
                    collectWithStore(LocationCollector.this, collected, deliver, requiredResult);
                    return Unit.INSTANCE;
                }
            };
            // Only sensors keyed in SensorPositioner.sensorIntervals are checked.
            List missing = LocationCollector.this.store.getMissingProviders(SensorPositioner.sensorIntervals.keySet());

            // With no missing sensors, an empty list reaches collectWithStore, which then stores
            // the flag as true.
            if (missing.isEmpty()) {
                onResult.invoke(CollectionsKt.emptyList());
            } else {
                // All missing sensors are combined into a single error string, so the delivered
                // list starts with at most one such entry.
                onResult.invoke(
                        CollectionsKt.listOf(
                                FeedbackFactory.createMissingSensorError(context, missing)
                        )
                );
            }
        } else {
            onResult = new Function1<List<String>, Unit>() {
                @Override
                public Unit invoke(List<String> requiredResult) {
                    deliver.invoke(requiredResult);
                    return Unit.INSTANCE;
                }
            };
            // In this branch the missing-sensor check and the flag write are both skipped.
            List collected = new ArrayList();
            collected.addAll(LocationCollector.this.store.collectIssues(LocationCollector.this.cache));
            onResult.invoke(collected);
        }
    }

    /**
     * Example: two missing sensors give a requiredResult holding one error string; the flag is
     * written false, and the delivered list is that error followed by every current issue, so the
     * next call checks sensors again.
     */
    private static void collectWithStore(LocationCollector collector, List collected, Function1 deliver,
                                         List requiredResult) {
        // 按缺失传感器列表是否为空更新设置中的标记
        boolean empty = requiredResult.isEmpty();
        // The flag is written before the issues are gathered; empty stands for no missing sensors.
        kotlinx.coroutines.h_2.f(null, new PreferenceFlagWriter(collector.settings, empty, null), 1, null);
        collected.addAll(requiredResult);
        ArrayList issues = new ArrayList();
        issues.addAll(collector.store.collectIssues(collector.cache));
        collected.addAll(issues);
        deliver.invoke(collected);
    }
}
