/*
 * Caches one list per triple of classes in a lock-guarded ArrayMap. Lookups reuse a single
 * ClassTripleKey that an AtomicReference slot lends out and takes back.
 */
package app.registry;

import app.keys.ClassTripleKey;

import androidx.collection.ArrayMap;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class MultiKeyListCache {
    private final AtomicReference cachedKey = new AtomicReference<>();
    private final ArrayMap cache = new ArrayMap<>();

    public  List get(
             Class dataClass,  Class resourceClass,  Class transcodeClass) {
        // getAndSet(null) keeps concurrent callers from filling the same instance. put builds a
        // new key because this one is refilled by later lookups.
        ClassTripleKey key = (ClassTripleKey) cachedKey.getAndSet(null);
        if (key == null) {
            key = new ClassTripleKey(dataClass, resourceClass, transcodeClass);
        } else {
            key.set(dataClass, resourceClass, transcodeClass);
        }

        List result;
        synchronized (cache) {
            result = (List) cache.get(key);
        }
        cachedKey.set(key);

        return result;
    }

    public void put(
             Class dataClass,
             Class resourceClass,
             Class transcodeClass,
             List resourceClasses) {
        synchronized (cache) {
            cache.put(new ClassTripleKey(dataClass, resourceClass, transcodeClass), resourceClasses);
        }
    }
}
