/*
 * Marker sub-interface of Listener that adds no members.
 */
package com.bramerel.positioning;

public interface DataSink extends Listener {
}
