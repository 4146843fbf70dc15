package app.text;

/**
 * Implementations decide the criteria; callers supply only the element to test.
 */
public interface ElementMatcher {
    /**
     * Test if a given element matches the criteria.
     */
    boolean matches(TextElement element);
}
