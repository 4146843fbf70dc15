/*
 * Checks, under Robolectric, the RNUtils module's answers and the views of the utils package: each
 * test builds a view through its manager with a map of initial props, then drives it and reads
 * what it did or which events it sent. The events are read back from ReactHost by name, each as an
 * array whose first item is the view's tag and whose second is the event's payload. Promise-based
 * module methods are turned into plain values by waiting on a test promise. A fresh activity and
 * host are built before every test, so no events carry over.
 */
package com.fendavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.views.modal.ReactModalHostView;
import com.facebook.react.views.textinput.ReactEditText;
import com.facebook.react.views.view.ReactViewGroup;
import com.fendavio.views.ReactFloatViewManager;
import com.fendavio.views.ReactHKJCModalHostManager;
import com.fendavio.views.textinput.ReactTextInputManager;
import com.fendavio.views.webview.ReactWebViewManager;
import com.gartador.RestartActivity;
import com.ralritia.bet.MainActivity;
import com.ralritia.bet.ReactHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** RNUtilsPackage as MainApplication lists it: RNUtils, and its views with their props and events. */
@RunWith(RobolectricTestRunner.class)
public class RNUtilsPackageTest {
  private ReactHost host;
  private MainActivity activity;

  @Before
  public void setUp() {
    ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
    // A set-up activity gives the views a real Android context for dialogs and window calls, which
    // the bare React context alone does not give.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    host = new ReactHost();
  }

  /**
   * The props arrive as alternating keys and values, as JavaOnlyMap.of takes them, so they must
   * come in pairs.
   */
  private <V extends View> V create(ViewManager<V, ?> manager, int tag, Object... props) {
    return manager.createView(tag, new ThemedReactContext(host.context, activity), new ReactStylesDiffMap(JavaOnlyMap.of(props)), null, null);
  }

  /**
   * Runs a promise-taking module method and blocks until it settles, returning what it resolved
   * with.
   */
  private static Object resolved(java.util.function.Consumer<ReactHost.TestPromise> call) {
    ReactHost.TestPromise promise = new ReactHost.TestPromise();
    call.accept(promise);
    return promise.await().value;
  }

  @Test
  public void osTypeAndVersion() {
    // The device OS version below is read against this agent string, so the property must be set
    // before the module is asked.
    System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15.0.1; Pixel Build/AP3A)");
    RNUtilsModule utils = host.module(RNUtilsModule.class);
    assertEquals("Android", resolved(utils::getOSType));
    assertEquals(Build.VERSION.RELEASE, resolved(utils::getOSVersion));
    // The expected 15.0 matches the major and minor parts of "Android 15.0.1" in the agent set
    // above.
    assertEquals(15.0f, resolved(utils::getDeviceOSVersion));
    assertEquals(false, resolved(utils::isHarmonyOS));
    assertEquals("1.0.0", resolved(utils::getHarmonyVersion));
  }

  @Test
  public void reloadRNAppRestartsFromTheLaunchActivityThroughRestartActivity() {
    // Resuming the host makes this activity the current one, so the reload has an activity to
    // start the restart from.
    host.context.onHostResume(activity);
    host.module(RNUtilsModule.class).reloadRNApp();
    Intent restart = shadowOf(activity).getNextStartedActivity();
    assertEquals(RestartActivity.class.getName(), restart.getComponent().getClassName());
    // The restart intent carries the current process id under this key, along with the intents to
    // launch once it runs.
    assertEquals(Process.myPid(), restart.getIntExtra("memberapp_main_process_pid", -1));
    ArrayList<Intent> intents = restart.getParcelableArrayListExtra("memberapp_restart_intents");
    assertEquals(MainActivity.class.getName(), intents.get(0).getComponent().getClassName());

    // Creating RestartActivity with the captured intent runs its start logic, which should
    // relaunch MainActivity as a fresh task and finish itself.
    RestartActivity restartActivity = Robolectric.buildActivity(RestartActivity.class, restart).create().get();
    Intent launch = shadowOf(restartActivity).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    assertTrue(restartActivity.isFinishing());
  }

  @Test
  public void modalHostShowsItsDialogAndAsksJsToCloseOnBack() {
    // the current activity, with the host paused: the inline UI queue would call a new modal's lifecycle listener
    // while the modal is being made
    host.context.onHostResume(activity);
    host.context.onHostPause();
    ReactModalHostView modal = create(host.viewManager(ReactHKJCModalHostManager.class), 11, "animationType", "slide", "transparent", true);
    assertEquals("slide", modal.getAnimationType());
    assertTrue(modal.getTransparent());
    // Running the main looper's queued work lets the dialog's show step run, which sends topShow.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(modal.getDialog().isShowing());
    assertEquals(11, host.viewEvents("topShow").get(0)[0]);

    // Back on the dialog only asks JS to close it: one topRequestClose goes out and the dialog
    // stays on screen.
    modal.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertEquals(1, host.viewEvents("topRequestClose").size());
    assertTrue(modal.getDialog().isShowing());
  }

  @Test
  public void floatViewIsAReactViewWithItsProps() {
    // Opacity 0.5 shows up as the view's alpha, so the float view takes the usual React view
    // props.
    ReactViewGroup view = create(host.viewManager(ReactFloatViewManager.class), 13, "opacity", 0.5);
    assertEquals(0.5f, view.getAlpha(), 0f);
  }

  @Test
  public void webViewLoadsItsSourceAndSendsLoadingAndMessageEvents() throws Exception {
    ReactWebViewManager manager = host.viewManager(ReactWebViewManager.class);
    // An html source with a baseUrl is loaded as data against that base rather than fetched as a
    // URL.
    WebView page = create(manager, 15, "source", JavaOnlyMap.of("html", "<p>hi</p>", "baseUrl", "http://127.0.0.1/"));
    assertEquals("<p>hi</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
    String url = "http://127.0.0.1/page";
    // messagingEnabled adds the ReactNativeWebView JavaScript interface that is used for posting
    // messages below.
    WebView view = create(manager, 17, "source", JavaOnlyMap.of("uri", url), "messagingEnabled", true);
    assertEquals(url, shadowOf(view).getLastLoadedUrl());

    // The client's callbacks are called directly, standing in for a page that starts, finishes and
    // then fails with code -2.
    WebViewClient client = shadowOf(view).getWebViewClient();
    client.onPageStarted(view, url, null);
    client.onPageFinished(view, url);
    client.onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", url);
    ReadableMap start = (ReadableMap) host.viewEvents("topLoadingStart").get(0)[1];
    assertEquals(url, start.getString("url"));
    assertTrue(start.getBoolean("loading"));
    assertFalse(((ReadableMap) host.viewEvents("topLoadingFinish").get(0)[1]).getBoolean("loading"));
    ReadableMap error = (ReadableMap) host.viewEvents("topLoadingError").get(0)[1];
    assertEquals(-2, error.getInt("code"));
    assertEquals("net::ERR_NAME_NOT_RESOLVED", error.getString("description"));

    Object bridge = shadowOf(view).getJavascriptInterface("ReactNativeWebView");
    // The bridge's class need not be public, so its method is looked up by reflection and made
    // reachable before it is called.
    Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
    postMessage.setAccessible(true);
    postMessage.invoke(bridge, "{\"a\":1}");
    List<Object[]> messages = host.viewEvents("topMessage");
    assertEquals(17, messages.get(0)[0]);
    assertEquals("{\"a\":1}", ((ReadableMap) messages.get(0)[1]).getString("data"));
  }

  @Test
  public void textInputSendsItsContentSizeWhenALayoutChangesIt() {
    ReactEditText input = create(host.viewManager(ReactTextInputManager.class), 19, "onContentSizeChange", true);
    input.setText("hello");
    // Two passes at the same 300 by 100 size: the second leaves the content size unchanged, so
    // exactly one event should be sent.
    for (int i = 0; i < 2; i++) {
      input.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
      input.layout(0, 0, 300, 100);
    }
    List<Object[]> sizes = host.viewEvents("topContentSizeChange");
    assertEquals(1, sizes.size());
    ReadableMap size = ((ReadableMap) sizes.get(0)[1]).getMap("contentSize");
    assertTrue(size.getDouble("width") > 0 && size.getDouble("height") > 0);
  }
}
