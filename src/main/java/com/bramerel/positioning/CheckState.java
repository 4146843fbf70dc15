package com.bramerel.positioning;

/**
 * State inspected by {@link AndroidCheckList}.
 */
public interface CheckState {
}
