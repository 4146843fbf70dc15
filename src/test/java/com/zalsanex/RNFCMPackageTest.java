/*
 * Drives the push-notification module and the app's messaging service through Robolectric, with a
 * fresh host and module per test and the system NotificationManager for checking posted
 * notifications and channels. Module calls report either through a callback whose arguments are
 * collected into a list or through a TestPromise, and events sent to JS are read back from the
 * host by event name. The messaging tests start the service directly, then check what reached the
 * notification manager, the JS event list and the module's cached tapped notification.
 */
package com.zalsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.ralritia.bet.MainActivity;
import com.ralritia.bet.ReactHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** RNPushNotification as MainApplication's RNFCMPackage registers it, with the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class RNFCMPackageTest {
  private ReactHost host;
  private RNFCMModule module;
  private NotificationManager notifications;

  @Before
  public void setUp() {
    ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
    host = new ReactHost();
    module = host.module(RNFCMModule.class);
    notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /**
   * Collects the second callback argument, the cached notification map; as the tap test shows,
   * reading it consumes the cache.
   */
  private List<Object> cachedNotification() {
    List<Object> args = new ArrayList<>();
    module.checkCachedNotification(a -> args.add(a[1]));
    return args;
  }

  @Test
  public void withoutPlayServicesRegisteringIsRefusedAndTheServiceHandsOnNewTokens() {
    // Android starts the manifest's FirebaseInitProvider with the app's process
    Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.ralritia.bet.firebaseinitprovider");
    // The default Firebase app must exist before the module and service are used.
    assertEquals("placeholder-project", FirebaseApp.getInstance().getOptions().getProjectId());
    host.context.onHostResume(Robolectric.buildActivity(MainActivity.class).setup().get());
    List<Object> available = new ArrayList<>();
    // Play services are reported unavailable here, so registration rejects with -1 and no push
    // channel is created.
    module.checkPlayServices(a -> available.add(a[0]));
    assertEquals(false, available.get(0));
    ReactHost.TestPromise promise = new ReactHost.TestPromise();
    module.registerRemoteNotification(promise);
    assertEquals("-1", promise.await().code);
    assertEquals("play service unavailable", promise.message);
    assertNull(notifications.getNotificationChannel(RNFCMModule.RNPushNotificationChannelId));

    // A new token from the service is forwarded to JS as a RECEIVE_DEVICE_TOKEN event.
    Robolectric.setupService(RNFCMMessagingService.class).onNewToken("token-1");
    assertEquals(JavaOnlyMap.of("event", "RECEIVE_DEVICE_TOKEN", "deviceToken", "token-1"), host.events("RN_PUSH_NOTIFICATION").get(0));
  }

  @Test
  public void playServicesAreCheckedWithoutAnActivity() {
    List<Object> available = new ArrayList<>();
    // Checking still answers, with false, when no activity has resumed.
    module.checkPlayServices(a -> available.add(a[0]));
    assertEquals(false, available.get(0));
  }

  @Test
  public void channelsAndNotificationSettings() {
    // A created channel keeps its name and description and gets default importance.
    module.createChannel("news", "News", "Race news");
    NotificationChannel channel = notifications.getNotificationChannel("news");
    assertEquals("News", channel.getName());
    assertEquals("Race news", channel.getDescription());
    assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());

    ReactHost.TestPromise enabled = new ReactHost.TestPromise();
    // The reported status follows the system's notifications-enabled flag.
    module.checkSystemNotificationStatus(enabled);
    assertEquals(true, enabled.await().value);
    shadowOf(notifications).setNotificationsEnabled(false);
    ReactHost.TestPromise disabled = new ReactHost.TestPromise();
    module.checkSystemNotificationStatus(disabled);
    assertEquals(false, disabled.await().value);

    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    host.context.onHostResume(activity);
    // With an activity resumed, the module starts the notification settings screen for the app's
    // own package.
    module.openSystemAppSetting();
    Intent settings = shadowOf(activity).getNextStartedActivity();
    assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
    assertEquals("com.ralritia.bet", settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
  }

  @Test
  public void aReceivedMessageIsPostedAndReachesJsAndItsTapComesBackOnce() throws Exception {
    // Data-only message: title and desc become the notification's text, notification_id its id 7,
    // and msg_type the userInfo message_type.
    Bundle data = new Bundle();
    data.putString("title", "Race 5");
    data.putString("desc", "Starts at 14:00");
    data.putString("notification_id", "7");
    data.putString("msg_type", "race");
    // as Firebase does: the service that the package manager resolves for MESSAGING_EVENT in the app's package
    Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage("com.ralritia.bet");
    // Resolving the service this way checks the manifest registration, not just the class.
    String service = RuntimeEnvironment.getApplication().getPackageManager().resolveService(event, 0).serviceInfo.name;
    Robolectric.setupService(Class.forName(service).asSubclass(FirebaseMessagingService.class)).onMessageReceived(new RemoteMessage(data));

    Notification posted = shadowOf(notifications).getNotification(7);
    assertEquals("Race 5", posted.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Starts at 14:00", posted.extras.getString(Notification.EXTRA_TEXT));
    ReadableMap toJs = (ReadableMap) host.events("RN_PUSH_NOTIFICATION").get(0);
    assertEquals("RECEIVE_REMOTE_NOTIFICATION", toJs.getString("event"));
    assertEquals("Starts at 14:00", toJs.getMap("notification").getString("desc"));
    assertEquals("race", toJs.getMap("notification").getMap("userInfo").getString("message_type"));

    // the tap launches MainActivity with the notice; JS gets it once
    Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
    assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    // Launching with the tap caches the notice; the first read returns it with title and content
    // in userInfo, and a second read has no data.
    ActivityController<MainActivity> launched = Robolectric.buildActivity(MainActivity.class, tap).setup();
    ReadableMap cached = ((ReadableMap) cachedNotification().get(0)).getMap("data");
    assertEquals("Race 5", cached.getMap("userInfo").getString("title"));
    assertEquals("Starts at 14:00", cached.getMap("userInfo").getString("content"));
    assertFalse(((ReadableMap) cachedNotification().get(0)).hasKey("data"));

    // a tap that reaches the running activity
    launched.newIntent(tap);
    // A new intent to the running activity caches the notice again.
    assertTrue(((ReadableMap) cachedNotification().get(0)).hasKey("data"));
  }
}
