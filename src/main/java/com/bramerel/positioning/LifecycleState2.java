package com.bramerel.positioning;

/**
 * Lifecycle phases. Declaration order fixes each constant's ordinal.
 */
public enum LifecycleState2 {
    STOPPED,
    INITIALIZING,
    RUNNING,
    STOPPING
}
