/*
 * Declares an empty abstract class with no members for subclasses.
 */
package com.datadog.android.sessionreplay.internal.recorder.resources;

public abstract class d_2 {
}
