/*
 * Common supertype, with no methods, for the event listeners that services hold.
 */
package com.bramerel.positioning;

public interface Listener {
}
