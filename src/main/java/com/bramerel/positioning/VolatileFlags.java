/*
 * Holds a boolean and two float values as volatile fields, so a write from one thread is visible
 * to reads on other threads.
 */
package com.bramerel.positioning;

public final class VolatileFlags {
    public volatile boolean enabled;
    public volatile float firstValue;
    public volatile float secondValue;
}
