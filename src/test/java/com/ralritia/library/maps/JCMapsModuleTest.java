package com.ralritia.library.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;

import com.bramerel.dropin.uicore.DropInPageKt;
import com.bramerel.map.auth.CognitoContext;
import com.bramerel.positioning.Device;
import com.bramerel.positioning.api.positioning.BramerelPositioningClient;
import com.bramerel.positioning.api.positioning.PositioningState;
import com.bramerel.server.AuthServer;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.ralritia.bet.MainActivity;
import com.ralritia.bet.ReactHost;
import com.ralritia.library.maps.map.MapActivity;
import com.ralritia.library.maps.map.MapView;
import com.ralritia.library.maps.utils.JCMapsUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** JCMaps and JCMapsView as MainApplication registers them. */
@RunWith(RobolectricTestRunner.class)
public class JCMapsModuleTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private ReactHost host;
  private JCMapsModule maps;
  private Activity activity;

  @Before
  public void setUp() {
    ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
    // Android names the app's process after its package and starts WorkManager there (the manifest's
    // androidx.startup provider)
    app.getApplicationInfo().processName = app.getPackageName();
    WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createWorkManager(app, new Configuration.Builder().build()));
    host = new ReactHost();
    maps = host.module(JCMapsModule.class);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    host.context.onHostResume(activity);
  }

  @After
  public void tearDown() {
    WorkManagerImpl.setDelegate(null);
  }

  /** The drop-in map page's address (uicore/navi/RouteToUrlUtil.kt). */
  private static final String DROP_IN = "https://native-v7.dropin.example";

  /** The URL that the drop-in's web page under this view last loaded. */
  private static String loadedUrl(View view) {
    if (view instanceof WebView) return shadowOf((WebView) view).getLastLoadedUrl();
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      String url = loadedUrl(((ViewGroup) view).getChildAt(i));
      if (url != null) return url;
    }
    return null;
  }

  private static JavaOnlyMap event(String name, String value) {
    return JavaOnlyMap.of("event", name, "value", value);
  }

  private static JavaOnlyMap styles() {
    return JavaOnlyMap.of("isChina", false, "title", "Racecourse map", "close", "Close",
        "titleBgColors", JavaOnlyArray.of("#112233", "#445566"), "titleTextSize", 18.0, "titleTextColor", "#FFFFFF",
        "titleTextType", "NotoSans-Bold", "backTextSize", 13.0, "backTextColor", "#FFFF00", "backTextType", "NotoSans-Medium",
        "tabsTextSize", 13.0, "tabsTextColor", "#888888", "tabsSelectedTextColor", "#000000",
        "tabsTextTypeBold", "NotoSans-Bold", "tabsTextTypeMedium", "NotoSans-Medium",
        "showLeftButton", false, "showRightButton", true);
  }

  @Test
  public void initSignsTheAppInToTheMapSdk() {
    try (AuthServer auth = new AuthServer(Collections.singletonMap("app-1", "secret-1"), 0, 3600)) {
      new ReactHost(DropInPageKt.withSettings(app,
          Collections.singletonMap(com.bramerel.map.auth.R.string.verification_server, auth.getUrl())))
          .module(JCMapsModule.class).bramerelInit("app-1", "secret-1");
      assertFalse(CognitoContext.getIdToken().isEmpty());
      assertTrue(CognitoContext.isTokenValid());
    }
  }

  @Test
  public void openMapPageShowsTheVenuesWithTabsUnderTheStyledTitleBar() {
    maps.bramerelOpenMapPageVenuesInformation(JavaOnlyArray.of(
        JavaOnlyMap.of("name", "Happy Valley", "venuesId", "hv"), JavaOnlyMap.of("name", "Sha Tin", "venuesId", "st")),
        "ST", styles());
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());

    MapActivity page = Robolectric.buildActivity(MapActivity.class, started).setup().get();
    TextView title = page.findViewById(R_2.id.title);
    TextView close = page.findViewById(R_2.id.back);
    assertEquals("Racecourse map", title.getText().toString());
    assertEquals(Color.WHITE, title.getCurrentTextColor());
    assertEquals("Close", close.getText().toString());
    assertEquals(View.VISIBLE, close.getVisibility());
    assertEquals(View.GONE, page.findViewById(R_2.id.leftback).getVisibility());
    LinearLayout tabs = page.findViewById(R_2.id.tabsView);
    assertEquals(2, tabs.getChildCount());
    TextView happyValley = (TextView) tabs.getChildAt(0);
    TextView shaTin = (TextView) tabs.getChildAt(1);
    assertEquals("Sha Tin", shaTin.getText().toString());
    assertEquals(Color.BLACK, shaTin.getCurrentTextColor());
    assertEquals(Color.parseColor("#888888"), happyValley.getCurrentTextColor());
    MapView map = page.findViewById(R_2.id.map);
    assertEquals(DROP_IN + "/venue/st", loadedUrl(map));

    happyValley.performClick();
    assertEquals(Color.BLACK, happyValley.getCurrentTextColor());
    assertEquals(DROP_IN + "/venue/hv", loadedUrl(map));
    close.performClick();
    assertTrue(page.isFinishing());
  }

  @Test
  public void mapsViewOpensTheRouteAndClosesOnDestroy() {
    JCMapsViewManager manager = host.viewManager(JCMapsViewManager.class);
    MapView view = (MapView) manager.createView(1, new ThemedReactContext(host.context, activity), null, null, null);
    manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("action", JavaOnlyMap.of(
        "name", "openRouteNavigation", "lang", "en", "poiId", "12041010", "isGuideDone", true))));
    assertEquals(DROP_IN + "/navigation?toPoi=12041010", loadedUrl(view));

    manager.receiveCommand(view, "destroy", null);
    assertEquals(Arrays.asList(event("onResume", ""), event("closePage", "")), host.events("hkmapsEvent"));
  }

  @Test
  public void mapsViewOpensTheRouteOfAnActionWithoutIsGuideDone() {
    JCMapsViewManager manager = host.viewManager(JCMapsViewManager.class);
    MapView view = (MapView) manager.createView(1, new ThemedReactContext(host.context, activity), null, null, null);
    manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("action", JavaOnlyMap.of(
        "name", "openRouteNavigation", "lang", "en", "poiId", "12041010"))));
    assertEquals(DROP_IN + "/navigation?toPoi=12041010", loadedUrl(view));
  }

  @Test
  public void mapCallsWithoutAnActivityStartNothing() {
    host.context.onHostDestroy();
    maps.bramerelOpenMapPagePoiDetail("12041010", styles());
    maps.startPositionServer("app-1", "secret-1");
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertEquals(Arrays.asList(event("onResume", "")), host.events("hkmapsEvent"));
  }

  @Test
  @Config(shadows = Device.ScanningWifiManager.class)
  public void positionServerSendsTheStateAndLocationsOnceLocationIsPermitted() throws Exception {
    try (Device device = new Device()) {
      Map<Integer, String> settings = new HashMap<>();
      settings.put(com.bramerel.positioning.R.string.map_api_base_url, device.getServer().getUrl());
      settings.put(com.bramerel.positioning.R.string.map_hub_base_url, device.getServer().getUrl());
      ReactHost located = new ReactHost(DropInPageKt.withSettings(app, settings));
      JCMapsModule module = located.module(JCMapsModule.class);
      located.context.onHostResume(activity);
      // a client of the earlier tests' app holds that app's settings
      Field instance = BramerelPositioningClient.class.getDeclaredField("INSTANCE");
      instance.setAccessible(true);
      instance.set(null, null);

      device.ready();
      module.startPositionServer("app-1", "");
      shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
      module.startPositionServer("app-1", "secret-1");
      // neither reached the positioning SDK
      assertNull(instance.get(null));

      shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
      module.startPositionServer("app-1", "secret-1");
      device.await("a location", () -> located.events("hkmapsEvent").size() > 2);
      List<Object> events = located.events("hkmapsEvent");
      assertEquals(Arrays.asList(event("onResume", ""), event("onRunning", "")), events.subList(0, 2));
      assertEquals("onLocationChange", ((ReadableMap) events.get(2)).getString("event"));
      JSONObject location = new JSONObject(((ReadableMap) events.get(2)).getString("value"));
      assertEquals("b-harbour-main", location.getString("buildId"));
      assertEquals("0", location.getString("floorId"));
      assertEquals(22.28, location.getDouble("latitude"), 0.01);

      module.stopPositionServer();
      BramerelPositioningClient client = BramerelPositioningClient.getInstance(app);
      device.await("the stop", () -> client.getState() == PositioningState.STOPPED);
    }
  }

  @Test
  public void deviceChecksAnswerAndSettingsScreensOpen() {
    ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled("gps", false);
    List<Object> answers = new ArrayList<>();
    maps.checkWifi(args -> answers.add(args[0]));
    maps.checkDeviceLocationServer("gps", args -> answers.add(args[0]));
    maps.checkGoogleService(args -> answers.add(args[0]));
    assertEquals(Arrays.asList(true, false, false), answers);

    maps.openWifiSettingPage();
    assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    maps.openLocationServerSettingPage();
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    maps.openSettingPage();
    Intent details = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
    assertEquals(Uri.parse("package:com.ralritia.bet"), details.getData());

    // without an activity each check still answers once, with false
    host.context.onHostDestroy();
    maps.checkWifi(args -> answers.add(args[0]));
    assertEquals(false, answers.get(3));
  }

  @Test
  public void delayedNotificationIsPostedOnChannel01AndOpensMainActivityWithThePage() throws InterruptedException {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    maps.sendLocalNotificationDelay("Race day", "Gates open at noon", "racing", 0);
    for (int i = 0; i < 200 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
    Notification posted = shadowOf(notifications).getAllNotifications().get(0);
    assertEquals(JCMapsUtils.CHANNEL_ID, posted.getChannelId());
    assertEquals("Race day", posted.extras.getString(Notification.EXTRA_TITLE));
    Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
    assertEquals("com.ralritia.bet.MainActivity", tap.getComponent().getClassName());
    assertEquals(JCMapsUtils.ALARM_RESULT_ACTION, tap.getStringExtra("action"));
    assertEquals("racing", tap.getStringExtra("page"));
  }

  @Test
  public void openPageSendsThePageOfTheNotificationTap() {
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    host.context.onHostResume(main.get());
    // a launch that no notification made sends nothing
    maps.openPage();
    main.newIntent(new Intent().putExtra("action", JCMapsUtils.ALARM_RESULT_ACTION).putExtra("page", "racing"));
    maps.openPage();
    assertEquals(Arrays.asList(event("onResume", ""), event("onResume", ""), event("open_page", "racing")),
        host.events("hkmapsEvent"));
  }
}
