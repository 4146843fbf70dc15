package com.bramerel.positioning;

/* ================================================= */
public interface PositioningListener2 extends Listener {
}
