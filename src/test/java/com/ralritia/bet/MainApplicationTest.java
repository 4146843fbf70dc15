/*
 * Starts the app as Robolectric does, with MainApplication from the manifest and MainActivity
 * driven to resumed, and checks that the application carries a React Native host. It then asks
 * ReactHost for the modules and view managers of each listed package; that last part has no
 * asserts and fails only if a package throws while building them.
 */
package com.ralritia.bet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
  @Before
  public void setUp() {
    ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
  }

  @Test
  public void appStartsThroughMainApplicationAndMainActivity() {
    assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
    assertEquals("com.ralritia.bet", RuntimeEnvironment.getApplication().getPackageName());
    // setup() takes the activity through create, start and resume, which is why RESUMED is
    // expected next.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    assertEquals(Lifecycle.State.RESUMED, controller.get().getLifecycle().getCurrentState());
    assertNotNull(((ReactApplication) controller.get().getApplication()).getReactNativeHost());

    ReactHost host = new ReactHost();
    for (ReactPackage pkg : ReactHost.packages()) {
      host.modules(pkg);
      host.viewManagers(pkg);
    }
  }
}
