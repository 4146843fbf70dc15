package app.common;

/**
 * A marker type with no members.
 */
public interface Marker {
}
