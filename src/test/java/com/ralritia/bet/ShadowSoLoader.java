/*
 * Robolectric shadow of SoLoader: init does nothing, and both loadLibrary overloads report success
 * without loading anything, so React Native classes that load native libraries while initializing
 * can be built on the JVM.
 */
package com.ralritia.bet;

import android.content.Context;

import com.facebook.soloader.SoFileLoader;
import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part: React Native's native libraries don't load on this JVM. */
@Implements(SoLoader.class)
public class ShadowSoLoader {
  @Implementation
  protected static void init(Context context, int flags, SoFileLoader soFileLoader) {}

  @Implementation
  protected static boolean loadLibrary(String name) {
    return true;
  }

  @Implementation
  protected static boolean loadLibrary(String name, int flags) {
    return true;
  }
}
