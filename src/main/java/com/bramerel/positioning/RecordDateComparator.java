/*
 * Orders records newest first by comparing b's date to a's, and records with null dates sort last.
 */
package com.bramerel.positioning;

import com.bramerel.positioning.api.issuereport.Record;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class RecordDateComparator implements Comparator<Record> {
    @Override
    public int compare(Record a, Record b) {
        return ComparisonsKt.compareValues(b.getDate(), a.getDate());
    }
}
