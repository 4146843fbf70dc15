/*
 * Four lifecycle states. SensorPositioner accepts settings and a new session only in STOPPED.
 */
package com.bramerel.positioning;

public enum ServiceState {
    STOPPED,
    INITIALIZING,
    RUNNING,
    STOPPING
}
