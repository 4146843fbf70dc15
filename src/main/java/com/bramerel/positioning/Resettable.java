/*
 * MapDataListener that adds a resetState hook whose default does nothing.
 */
package com.bramerel.positioning;

public interface Resettable extends MapDataListener {

    default void resetState() {}

}
