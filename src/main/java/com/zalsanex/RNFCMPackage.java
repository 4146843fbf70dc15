/*
 * Provides a React Native package with one native module and no view managers.
 */
package com.zalsanex;

import android.app.Activity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class RNFCMPackage implements ReactPackage {
  /**
   * Passes the activity class and icon resource id to static setters of RNFCMModule before this
   * package creates its module; constructing another package calls the setters again.
   */
  public RNFCMPackage(Class<? extends Activity> notificationOpenActivity, int notificationIconResId) {
    RNFCMModule.setNotificationOpenActivity(notificationOpenActivity);
    RNFCMModule.setNotificationIconResId(notificationIconResId);
  }

  @Nonnull
  @Override
  public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
    return Collections.<NativeModule>singletonList(new RNFCMModule(reactContext));
  }

  @Nonnull
  @Override
  public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
