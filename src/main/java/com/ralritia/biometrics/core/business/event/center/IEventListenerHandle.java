/*
 * Contract for adding, removing and clearing EventListener instances on an event source.
 */
package com.ralritia.biometrics.core.business.event.center;

public interface IEventListenerHandle {
    boolean addEventListener(EventListener listener);

    void clearEventListener();

    void removeEventListener(EventListener listener);
}
