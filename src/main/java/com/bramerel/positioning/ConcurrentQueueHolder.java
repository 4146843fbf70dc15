/*
 * Shares one final, lock-free queue of PressureSample items whose reference never changes after
 * construction.
 */
package com.bramerel.positioning;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Holds a shared ConcurrentLinkedQueue.
 */
public final class ConcurrentQueueHolder {

    public final ConcurrentLinkedQueue<PressureSample> queue = new ConcurrentLinkedQueue<>();

}
