/*
 * An implementation of Marker that adds no fields or methods.
 */
package app.util;

import app.common.Marker;

public class PlaceholderImpl implements Marker {
}
