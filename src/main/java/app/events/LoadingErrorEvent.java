/*
 * Delivers a caller-built WritableMap to JavaScript as the topLoadingError event for one view tag.
 * canCoalesce returns false, so the dispatcher never merges these events and each one is sent.
 * dispatch passes the payload through unchanged.
 */
package app.events;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class LoadingErrorEvent extends Event {

    private WritableMap payload;

    public LoadingErrorEvent(int viewTag, WritableMap payload) {
        super(viewTag);
        this.payload = payload;
    }

    @Override
    public String getEventName() {
        return "topLoadingError";
    }

    @Override
    public boolean canCoalesce() {
        return false;
    }

    @Override
    public short getCoalescingKey() {
        return 0;
    }

    @Override
    public void dispatch(RCTEventEmitter emitter) {
        emitter.receiveEvent(getViewTag(), getEventName(), payload);
    }

}
