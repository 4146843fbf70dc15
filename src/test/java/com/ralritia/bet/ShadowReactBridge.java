package com.ralritia.bet;

import com.facebook.react.bridge.ReactBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: React Native's bridge library doesn't load on this JVM, so the bridge stays uninitialised
 * (ReactMarker then queues its markers instead of calling native code), whichever class first touches it.
 */
@Implements(ReactBridge.class)
public class ShadowReactBridge {
  @Implementation
  protected static void staticInit() {}
}
