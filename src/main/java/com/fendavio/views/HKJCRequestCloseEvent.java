/*
 * An event tied to one view tag that dispatches under the name topRequestClose with a null
 * payload, so the JavaScript handler receives no event data.
 */
package com.fendavio.views;

import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Sent to JS when the modal requests to be closed.
 */
class HKJCRequestCloseEvent extends Event<HKJCRequestCloseEvent> {
    public static final String EVENT_NAME = "topRequestClose";

    protected HKJCRequestCloseEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), null);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }
}
