package com.ralritia.bet;

import com.facebook.react.bridge.ReactBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: React Native's native bridge doesn't load on this JVM, so it never counts as initialized (else
 * ReactMarker calls into it once a test has touched a bridge class).
 */
@Implements(ReactBridge.class)
public class ShadowReactBridge {
  @Implementation
  protected static void staticInit() {}
}
