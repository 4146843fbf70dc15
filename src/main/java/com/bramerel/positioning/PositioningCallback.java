package com.bramerel.positioning;

import java.util.Map;

/**
 * ErrorListener with optional success and finish hooks that do nothing unless overridden.
 */
public interface PositioningCallback extends ErrorListener {
    default void onSuccess(Map<String, Double> position) {}

    default void onFinish() {}
}
