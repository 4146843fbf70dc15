/*
 * Checks that the module's multiply resolves its promise with the product of its arguments as a
 * double: 3 times 2.5 gives 7.5.
 */
package com.ralritia.library.ciam;

import static org.junit.Assert.assertEquals;

import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;
import com.ralritia.bet.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JCCiamPackageTest {
  @Test
  public void multiplyResolvesTheProduct() {
    ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
    ReactHost.TestPromise promise = new ReactHost.TestPromise();
    new ReactHost().module(JCCiamModule.class).multiply(3, 2.5, promise);
    assertEquals(7.5, promise.await().value);
  }
}
