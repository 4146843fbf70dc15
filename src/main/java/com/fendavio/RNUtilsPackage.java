/*
 * Provides a React Native package with one native module, built with the application context, and
 * four view managers: a modal host, a floating view, a web view and a text input.
 */
package com.fendavio;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.fendavio.views.ReactFloatViewManager;
import com.fendavio.views.ReactHKJCModalHostManager;
import com.fendavio.views.textinput.ReactTextInputManager;
import com.fendavio.views.webview.ReactWebViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class RNUtilsPackage implements ReactPackage {

  @Nonnull
  @Override
  public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
    return Collections.<NativeModule>singletonList(new RNUtilsModule(reactContext));
  }

  @Nonnull
  @Override
  public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
    // Each call builds new manager instances, and unlike the module, none of them receives the
    // context at construction.
    List<ViewManager> managers = new ArrayList<>();
    managers.add(new ReactHKJCModalHostManager());
    managers.add(new ReactFloatViewManager());
    managers.add(new ReactWebViewManager());
    managers.add(new ReactTextInputManager());
    return managers;
  }
}
