/*
 * Checks that the text view manager from ReactHost builds a ReactTextView whose initial props set
 * its line limit and where its text is cut short.
 */
package com.fendavio;

import static org.junit.Assert.assertEquals;

import android.text.TextUtils;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.text.ReactTextView;
import com.fendavio.views.HKJCTextViewManager;
import com.ralritia.bet.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RNTextViewPackage as MainApplication lists it: its text view with React Native's text props. */
@RunWith(RobolectricTestRunner.class)
public class RNTextViewPackageTest {
  @Test
  public void textViewTakesTextProps() {
    // Installs React Native's test values for its feature flags before any view code reads them.
    ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
    ReactHost host = new ReactHost();
    HKJCTextViewManager manager = host.viewManager(HKJCTextViewManager.class);
    // The props map goes in at creation, so the manager applies numberOfLines and ellipsizeMode
    // without a separate update call; tag 21 is only the view's id.
    ReactTextView view = manager.createView(21, new ThemedReactContext(host.context, host.context),
        new ReactStylesDiffMap(JavaOnlyMap.of("numberOfLines", 2, "ellipsizeMode", "middle")), null, null);
    assertEquals(2, view.getMaxLines());
    // The JS value "middle" maps to Android's TruncateAt.MIDDLE, just as numberOfLines 2 becomes a
    // max of two lines.
    assertEquals(TextUtils.TruncateAt.MIDDLE, view.getEllipsize());
  }
}
