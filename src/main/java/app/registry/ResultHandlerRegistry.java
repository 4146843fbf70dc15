/*
 * Keeps ResourceEncoder registrations in insertion order. findCodec returns the first whose
 * registered class equals the queried class or is one of its supertypes, or null when none
 * matches. Both methods lock the registry, so a lookup sees every completed registration.
 */
package app.registry;

import app.load.ResourceEncoder;

import java.util.ArrayList;
import java.util.List;

public class ResultHandlerRegistry {
    private final List entries = new ArrayList();

    public synchronized void register(Class resourceClass, ResourceEncoder translator) {
        entries.add(new HandlerEntry(resourceClass, translator));
    }

    public synchronized ResourceEncoder findCodec(Class resourceClass) {
        int size = entries.size();
        for (int i = 0; i < size; i++) {
             HandlerEntry entry = (HandlerEntry) entries.get(i);
            if (entry.matches(resourceClass)) {
                return entry.handler;
            }
        }
        return null;
    }

    private static final class HandlerEntry {

        private final Class type;
        final ResourceEncoder handler;

        HandlerEntry(Class type, ResourceEncoder handler) {
            this.type = type;
            this.handler = handler;
        }

        boolean matches( Class current) {
            // A registration for Object matches every query and hides any registered after it.
            return type.isAssignableFrom(current);
        }
    }
}
