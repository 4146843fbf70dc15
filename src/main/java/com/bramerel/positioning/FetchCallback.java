package com.bramerel.positioning;

/**
 * Has a single abstract method, so a lambda or method reference can implement it.
 */
public interface FetchCallback {
    void submit(String tag, EngineInfo info, EngineStatus state);
}
