/*
 * Holds Encoder registrations in a list that register appends to and findHandler scans, both
 * locked on the registry. findHandler returns null when nothing matches.
 */
package app.registry;

import app.load.Encoder;

import java.util.ArrayList;
import java.util.List;

public class TypeHandlerRegistry {
    private final List entries = new ArrayList<>();

    public synchronized void register(Class type, Encoder handler) {
        entries.add(new TypeEntry(type, handler));
    }

    // The first registered entry whose type is assignable from the given class wins.
    public synchronized Encoder findHandler(Class type) {
        for (TypeEntry entry : (List<TypeEntry>) entries) {
            if (entry.matches(type)) {
                return entry.handler;
            }
        }
        return null;
    }

    private static final class TypeEntry {

        private final Class type;
        final Encoder handler;

        TypeEntry(Class type, Encoder handler) {
            this.type = type;
            this.handler = handler;
        }

        boolean matches( Class candidate) {
            // Matches when the stored type is the candidate or one of its supertypes. A
            // CharSequence entry answers a String query, but a String entry does not answer a
            // CharSequence query.
            return type.isAssignableFrom(candidate);
        }
    }
}
