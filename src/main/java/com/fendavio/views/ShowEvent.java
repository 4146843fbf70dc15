/*
 * A view-tag event dispatched under topShow with a null payload; dispatch reuses getEventName, so
 * the sent name always matches the constant.
 */
package com.fendavio.views;

import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Sent to JS when the modal is shown.
 */
class ShowEvent extends Event<ShowEvent> {
    public static final String EVENT_NAME = "topShow";

    protected ShowEvent(int viewTag) {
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
