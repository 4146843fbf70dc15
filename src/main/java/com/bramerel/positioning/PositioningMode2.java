/*
 * The three positioning modes; the constructor does nothing.
 */
package com.bramerel.positioning;

public enum PositioningMode2 {
    NORMAL_MODE,
    ADAPTIVE_MODE,
    BASIC_MODE;

    PositioningMode2() {}
}
