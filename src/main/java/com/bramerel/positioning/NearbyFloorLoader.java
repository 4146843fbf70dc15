/*
 * Gathers startup feedback events and passes them to onComplete exactly once, synchronously. A set
 * preference flag yields an empty list immediately. Otherwise the sensor types from
 * SENSOR_PRIORITIES are checked, and any missing ones produce a single missing-sensor error. In
 * either non-shortcut case, merge writes a preference based on whether the new error list is empty
 * before collecting it.
 */
package com.bramerel.positioning;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class NearbyFloorLoader {
    public final Context context;
    public final AndroidCheckList repository;
    public final PositioningManager store;

    public NearbyFloorLoader(Context context, AndroidCheckList repository, PositioningManager store) {
        this.context = context;
        this.repository = repository;
        this.store = store;
    }

    public final void loadFloors(Function1<List<? extends FeedbackEvent>, Unit> onComplete) {
        if ((Boolean) CoroutineBridge.blocking(c -> new PreferenceFlagLoader(store).invoke(c))) {
            onComplete.invoke(CollectionsKt.emptyList());
            return;
        }
        List<FeedbackEvent> results = new ArrayList<>();
        Function1<List<? extends FeedbackEvent>, Unit> merge = newErrors -> {
            CoroutineBridge.blocking(c -> new PreferenceWriter(store, newErrors.isEmpty()).write(c));
            results.addAll(newErrors);
            // finish is called with an empty list, so results ends up holding exactly the errors
            // passed to merge.
            Function1<List<? extends FeedbackEvent>, Unit> finish = mergedList -> {
                results.addAll(mergedList);
                onComplete.invoke(results);
                return Unit.INSTANCE;
            };
            finish.invoke(CollectionsKt.emptyList());
            return Unit.INSTANCE;
        };
        // Every missing type goes into one combined error event, not one event per type.
        List<SensorType> missing = repository.getMissingProviders(PositioningManager2.SENSOR_PRIORITIES.keySet());
        if (missing.isEmpty()) {
            merge.invoke(CollectionsKt.emptyList());
            return;
        }
        merge.invoke(CollectionsKt.listOf(
                FeedbackFactory.createMissingSensorError(context, missing)
        ));
    }
}
