/*
 * Orders floor responses by ascending ordinal. Kotlin's compareValues ranks a null value below any
 * non-null one.
 */
package com.bramerel.positioning;

import com.bramerel.positioning.core.remote.pojo.FloorResponse;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class FloorOrdinalComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return ComparisonsKt.compareValues(((FloorResponse)a).getOrdinal(), ((FloorResponse)b).getOrdinal());
    }
}
