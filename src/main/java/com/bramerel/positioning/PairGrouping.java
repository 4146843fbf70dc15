/*
 * Kotlin Grouping over a shared queue of (Integer, Long) pairs, keyed by each pair's Integer, so
 * operations such as eachCount tally the pairs per key.
 */
package com.bramerel.positioning;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import kotlin.Pair;
import kotlin.collections.Grouping;

public final class PairGrouping implements Grouping<Pair<Integer, Long>, Integer> {
    @Override
    public Integer keyOf(Pair<Integer, Long> integerLongPair) {
        return integerLongPair.getFirst();
    }

    private final LinkedBlockingQueue<Pair<Integer, Long>> queue;

    public PairGrouping(LinkedBlockingQueue<Pair<Integer, Long>> queue) {
        this.queue = queue;
    }


    @Override
    public Iterator<Pair<Integer, Long>> sourceIterator() {
        // Each call walks the live queue, and its weakly consistent iterator may or may not show
        // pairs added during a pass.
        return this.queue.iterator();
    }
}
