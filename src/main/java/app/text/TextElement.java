package app.text;

/**
 * An element that an {@link ElementMatcher} tests.
 */
public interface TextElement {
}
