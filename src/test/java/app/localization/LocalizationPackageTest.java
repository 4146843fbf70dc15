/*
 * Runs under Robolectric, whose default locale is en-US. The ReactNativeLocalization module
 * obtained from a ReactHost first reports that locale as its language constant. After a
 * locale_override is stored in the "react-native" preferences, its getLanguage callback returns
 * that override.
 */
package app.localization;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.babisoft.ReactNativeLocalization.ReactNativeLocalization;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;
import com.ralritia.bet.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** LocalizationPackage as MainApplication lists it, over react-native-localization's module. */
@RunWith(RobolectricTestRunner.class)
public class LocalizationPackageTest {
  @Test
  public void languageIsTheDeviceLocaleUnlessTheUserChoseOne() {
    ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
    ReactHost host = new ReactHost();
    ReactNativeLocalization localization = host.module(ReactNativeLocalization.class);
    assertEquals("en-US", localization.getConstants().get("language"));
    // commit writes synchronously, so the override is stored before getLanguage reads it.
    host.context.getSharedPreferences("react-native", Context.MODE_PRIVATE).edit().putString("locale_override", "zh-HK").commit();
    List<Object> language = new ArrayList<>();
    localization.getLanguage(a -> language.add(a[1]));
    assertEquals("zh-HK", language.get(0));
  }
}
