package app.http.request;

/**
 * A marker for request bodies, with no members.
 */
public interface BodyMarker {
}
