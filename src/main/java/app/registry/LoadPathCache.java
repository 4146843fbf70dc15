/*
 * Caches LoadPath results keyed by three classes in an ArrayMap guarded by its own monitor. Each
 * lookup borrows a reusable ClassTripleKey from an AtomicReference, fills it, reads the map and
 * then returns it, so repeated lookups usually allocate no key. A put with a null path stores the
 * shared emptyPath instead. getLoadPath then returns null only when nothing was stored, and
 * callers detect a recorded miss through isEmptyPath.
 */
package app.registry;

import app.keys.ClassTripleKey;
import app.transcode.UnitTranscoder;

import androidx.collection.ArrayMap;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class LoadPathCache {
    private final ArrayMap cache = new ArrayMap();
    private final AtomicReference cachedKey = new AtomicReference();

    // Stored for class combinations that have no load path.
    private static final LoadPath emptyPath =
            new LoadPath(
                    Object.class, Object.class, Object.class,
                    Collections.singletonList(
                            new DecodePath(
                                    Object.class, Object.class, Object.class, Collections.emptyList(), new UnitTranscoder(), null
                            )
                    ),
                    null
            );

    private ClassTripleKey obtainKey(Class dataClass, Class resourceClass, Class transcodeClass) {
        // getAndSet(null) empties the slot, so two threads never fill the same key at once. A
        // thread that finds the slot empty builds its own key.
        ClassTripleKey key = (ClassTripleKey) cachedKey.getAndSet(null);
        if (key == null) {
            key = new ClassTripleKey();
        }
        key.set(dataClass, resourceClass, transcodeClass);
        return key;
    }

    public LoadPath getLoadPath(
             Class dataClass,  Class resourceClass,  Class transcodeClass) {
        ClassTripleKey key = this.obtainKey(dataClass, resourceClass, transcodeClass);
        LoadPath result;
        synchronized (cache) {
            result = (LoadPath) cache.get(key);
        }
        cachedKey.set(key);
        return result;
    }

    public boolean isEmptyPath(LoadPath path) {
        return emptyPath.equals(path);
    }

    public void put(
             Class dataClass,
             Class resourceClass,
             Class transcodeClass,
             LoadPath path) {
        synchronized (cache) {
            // A new key is stored because the borrowed lookup key is refilled by later calls.
            cache.put(
                    new ClassTripleKey(dataClass, resourceClass, transcodeClass),
                    path == null ? emptyPath : path);
        }
    }
}
