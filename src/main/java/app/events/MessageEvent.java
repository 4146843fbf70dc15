/*
 * Sends one string to JavaScript as the topMessage event for a view. Unlike the loading events, it
 * builds its payload only when dispatched, putting the message under the key "data". Coalescing is
 * off, so no message is dropped or merged.
 */
package app.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class MessageEvent extends Event {

  private final String message;

  public MessageEvent(int viewId, String message) {
    super(viewId);
    this.message = message;
  }

  @Override public String getEventName() {
    return "topMessage";
  }

  @Override public boolean canCoalesce() {
    // Message data is never merged
    return false;
  }

  @Override public short getCoalescingKey() {
    // Message data is never merged and therefore doesn't need to be coalesced
    return 0;
  }

  @Override public void dispatch(RCTEventEmitter rctEventEmitter) {
    WritableMap event = Arguments.createMap();
    event.putString("data", message);
    // The event name is written out again here instead of calling getEventName, so renaming the
    // event means changing both places.
    rctEventEmitter.receiveEvent(getViewTag(), "topMessage", event);
  }

}
