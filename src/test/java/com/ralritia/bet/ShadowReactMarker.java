package com.ralritia.bet;

import com.facebook.react.bridge.ReactMarker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: React Native's native performance markers, which it logs once its bridge library has loaded
 * (here: as soon as a test builds a ReactHost), don't load on this JVM.
 */
@Implements(ReactMarker.class)
public class ShadowReactMarker {
  @Implementation
  protected static void nativeLogMarker(String markerName, long markerTime) {}
}
