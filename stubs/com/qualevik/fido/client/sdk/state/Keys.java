/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): the keys registered for one
 * app id.
 */
package com.qualevik.fido.client.sdk.state;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Keys implements Iterable<Key> {
    private final List<Key> keys = new ArrayList<>();

    public void add(Key key) {
        keys.add(key);
    }

    public int size() {
        return keys.size();
    }

    @Override
    public Iterator<Key> iterator() {
        return keys.iterator();
    }

    @Override
    public String toString() {
        return keys.toString();
    }
}
