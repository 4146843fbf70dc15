/*
 * Subtype of Listener that declares no methods of its own.
 */
package com.bramerel.positioning;

public interface LocationSource extends Listener {
}
