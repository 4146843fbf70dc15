package app.text;

/** Represents an owner for headers. */
public interface HeadersOwner {
    /** Owned headers. */
    Headers getHeaders();
}
