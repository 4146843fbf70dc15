package com.ralritia.bet;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): under Robolectric, MainApplication starts, MainActivity is launched as far as the
 * host allows, and the host asks each package of MainApplication for its native modules and view managers and
 * prints them by their JavaScript names.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
  public static void main(String[] args) {
    Result result = JUnitCore.runClasses(AppStart.class);
    result.getFailures().forEach(f -> System.err.println(f.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() {
    ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    System.out.println(activity.getClass().getName() + ": " + activity.getLifecycle().getCurrentState());
    ReactHost host = new ReactHost();
    for (ReactPackage pkg : ReactHost.packages()) {
      System.out.println(pkg.getClass().getName());
      for (NativeModule module : host.modules(pkg)) System.out.println("  module " + module.getName());
      for (ViewManager manager : host.viewManagers(pkg)) System.out.println("  view   " + manager.getName());
    }
  }
}
