/*
 * Abstract PositioningModule whose no-argument constructor passes null for all five parent
 * arguments, leaving event, message and stop handling to subclasses.
 */
package com.bramerel.positioning;

public abstract class LocationProvider extends PositioningModule {

    protected LocationProvider() {
        super(
                null,
                null,
                null,
                null,
                null
        );
    }

    public abstract void onEvent(BluePoint type,
                                 Floor floor, String source);

    public abstract void onMessage(String tag, String message);

    public abstract void onStop();
}
