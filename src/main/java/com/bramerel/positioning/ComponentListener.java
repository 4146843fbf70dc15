/*
 * Callback through which a component reports a tag, service type and state.
 */
package com.bramerel.positioning;

public interface ComponentListener {
    void submit(String tag, ServiceType info, ServiceState state);
}
