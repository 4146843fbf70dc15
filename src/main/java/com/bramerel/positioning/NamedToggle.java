/*
 * Something that has a display label and an on or off state.
 */
package com.bramerel.positioning;

public interface NamedToggle {
    String getLabel();
    boolean isEnabled();
}
