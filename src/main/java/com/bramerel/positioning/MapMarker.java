/*
 * Empty interface declaring no methods and extending no other interface.
 */
package com.bramerel.positioning;

public interface MapMarker {
}
