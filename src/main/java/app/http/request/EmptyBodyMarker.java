/*
 * A BodyMarker implementation that declares no members of its own.
 */
package app.http.request;

public final class EmptyBodyMarker implements BodyMarker {}
