/*
 * Keeps named buckets of handler entries plus an ordered list of bucket names. add appends an
 * entry to its bucket and creates the bucket if needed, appending any new name to the end of the
 * order. Both queries walk buckets in that order and entries in insertion order. getMatchingItems
 * returns every matching handler, duplicates included, while getMatchingClasses returns each
 * matching second class only once. All public methods lock the registry, so add's call to the
 * synchronized getOrCreateBucket re-enters the same lock.
 */
package app.registry;

import app.load.ResourceDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bucketed registry of handlers keyed by source and result class; buckets are searched in
 * {@link #setBucketOrder(List) bucket order}.
 */
public class ModelRegistry {

    private final List bucketOrder = new ArrayList();
    private final Map buckets = new HashMap();

    private synchronized List getOrCreateBucket(String bucket) {
        if (!bucketOrder.contains(bucket)) {
            bucketOrder.add(bucket);
        }

        List result = (List) buckets.get(bucket);
        if (result == null) {
            result = new ArrayList();
            buckets.put(bucket, result);
        }
        return result;
    }

    public synchronized void add(
            String bucket, ResourceDecoder factory, Class modelClass, Class dataClass) {
        List modelLoaders = getOrCreateBucket(bucket);
        modelLoaders.add(new Entry(modelClass, dataClass, factory));
    }

    public synchronized  List getMatchingItems(
             Class modelClass,  Class dataClass) {
        List result = new ArrayList();
        for (String bucket : (List<String>) bucketOrder) {
            List entries = (List) buckets.get(bucket);
            // A name can sit in the order without a bucket when setBucketOrder listed it before
            // anything was added to it.
            if (entries == null) {
                continue;
            }
            for (Entry entry : (List<Entry>) entries) {
                if (entry.matches(modelClass, dataClass)) {
                    result.add(entry.handler);
                }
            }
        }

        return result;
    }

    public synchronized  List getMatchingClasses(
             Class modelClass,  Class dataClass) {
        List result = new ArrayList();
        for (String bucket : (List<String>) bucketOrder) {
            List entries = (List) buckets.get(bucket);
            if (entries == null) {
                continue;
            }
            for (Entry entry : (List<Entry>) entries) {
                if (entry.matches(modelClass, dataClass) && !result.contains(entry.resourceClass)) {
                    result.add(entry.resourceClass);
                }
            }
        }

        return result;
    }

    public synchronized void setBucketOrder( List buckets) {
        List previousOrder = new ArrayList(bucketOrder);
        bucketOrder.clear();
        for (String bucket : (List<String>) buckets) {
            bucketOrder.add(bucket);
        }

        for (String bucket : (List<String>) previousOrder) {
            // The parameter shadows the buckets field, so this checks the given list. Example:
            // order [a, b, c] followed by setBucketOrder([c, x]) gives [c, x, a, b].
            if (!buckets.contains(bucket)) {
                bucketOrder.add(bucket);
            }
        }
    }

    private static class Entry {
        private final Class dataClass;
        final Class resourceClass;
        final ResourceDecoder handler;

        public Entry(Class dataClass, Class resourceClass, ResourceDecoder handler) {
            this.dataClass = dataClass;
            this.resourceClass = resourceClass;
            this.handler = handler;
        }

        public boolean matches( Class modelClass,  Class dataClass) {
            // The first class given to add must be the queried model class or its supertype. The
            // queried data class must be a supertype of, or equal to, the second class given to
            // add. An entry added with (Object, String) matches a query (Integer, CharSequence).
            return this.dataClass.isAssignableFrom(modelClass) && dataClass.isAssignableFrom(resourceClass);
        }
    }
}
