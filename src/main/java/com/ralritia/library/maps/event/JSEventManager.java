/*
 * Forwards native map events to the React Native JavaScript side. Each event name and a string
 * value go into one map, which is emitted under a single shared device event name, so JS listens
 * once and switches on the "event" field.
 */
package com.ralritia.library.maps.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class JSEventManager {

   public static final String ON_RESUME = "onResume";
   public static final String ON_RUNNING = "onRunning";
   public static final String ON_LOCATION_CHANGE = "onLocationChange";
   public static final String ON_GUIDE_DONE = "onGuideDone";
   public static final String ON_ERROR = "onError";
   public static final String CLOSE_PAGE = "closePage";
   public static final String OPEN_PAGE = "open_page";

   /**
    * This is the single emitter channel; JS must subscribe to this name to receive any of the
    * event constants above.
    */
   public static final String EVENTNAME = "hkmapsEvent";

   public static void sendEvent(ReactApplicationContext reactContext,
                                String eventName) {
       // Passes an empty string so the "value" field is always present in the emitted map.
       sendEvent(reactContext, eventName, "");
    }

   public static void sendEvent(ReactApplicationContext reactContext,
                                String eventName, String params) {
       WritableMap map = Arguments.createMap();
       map.putString("event", eventName);
       map.putString("value", params);
       reactContext
               .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
               .emit(EVENTNAME, map);
    }

}
