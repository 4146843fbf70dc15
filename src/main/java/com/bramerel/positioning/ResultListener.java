/*
 * One required callback that delivers a DetectorState result.
 */
package com.bramerel.positioning;

/* ================================================= */
public interface ResultListener extends Listener {
    void onResult(final DetectorState ps);
}
