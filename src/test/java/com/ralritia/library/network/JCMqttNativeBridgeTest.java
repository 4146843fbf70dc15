/*
 * Runs the MQTT bridge module against a mosquitto broker that startBroker launches once per class
 * on a free loopback port and stopBroker ends. Tests connect through connect, which calls mqttInit
 * and waits for connectComplete with code 0. They then drive subscribe, publish, unsubscribe and
 * close calls whose outcomes come back only as MQTT_EVENT events on the ReactHost. event and
 * messages poll those events, since they arrive after the calls return. Separate Paho clients act
 * as peers that publish gzipped data or take over the bridge's client id.
 */
package com.ralritia.library.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;
import com.ralritia.bet.ReactHost;

import org.eclipse.paho.mqttv5.client.MqttClient;
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/** JCMqttNativeBridge as MainApplication registers it, against Debian's mosquitto on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class JCMqttNativeBridgeTest {
  /**
   * Shared by every test in the class and set once by startBroker: the broker process and its tcp
   * URI.
   */
  private static Process broker;
  private static String uri;

  @BeforeClass
  public static void startBroker() throws Exception {
    int port = freePort();
    File config = File.createTempFile("mosquitto", ".conf");
    // The config binds the listener on the chosen port to loopback only, lets clients connect
    // without an account check, and keeps no state between runs.
    Files.write(config.toPath(), ("listener " + port + " 127.0.0.1\nallow_anonymous true\npersistence false\n").getBytes(StandardCharsets.UTF_8));
    // The packaged binary path is used when present, otherwise mosquitto is looked up on PATH; its
    // output is discarded.
    String mosquitto = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
    broker = new ProcessBuilder(mosquitto, "-c", config.getPath()).redirectErrorStream(true)
        .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    uri = "tcp://127.0.0.1:" + port;
    // Readiness means a TCP connect succeeds: up to 101 attempts 100 ms apart, about 10 s, failing
    // at once if the process has already exited.
    for (int i = 0; ; i++) {
      try (Socket ignored = new Socket("127.0.0.1", port)) {
        return;
      } catch (IOException e) {
        if (i == 100 || !broker.isAlive()) throw new AssertionError("mosquitto did not start", e);
        Thread.sleep(100);
      }
    }
  }

  @AfterClass
  public static void stopBroker() throws InterruptedException {
    // destroy asks the broker to stop, and waitFor blocks until it has.
    broker.destroy();
    broker.waitFor();
  }

  @Before
  public void setUp() {
    ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
  }

  private static int freePort() throws IOException {
    // Binding port 0 lets the system pick a free port, which closing the socket leaves free for
    // mosquitto, or leaves with no listener for failuresAreReportedAsEvents.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      return socket.getLocalPort();
    }
  }

  /** The index-th MQTT_EVENT of this kind, waited for. */
  private static ReadableMap event(ReactHost host, String name, int index) throws InterruptedException {
    // Events accumulate on the host, so each round rescans from the first and index counts matches
    // since the host was made: 0 is the first, 2 the third; after 200 rounds of 50 ms, about 10 s,
    // it fails.
    for (int wait = 0; wait < 200; wait++) {
      List<ReadableMap> found = new ArrayList<>();
      for (Object data : host.events(JCMqttNativeBridge.MQTT_EVENT)) {
        if (name.equals(((ReadableMap) data).getString("event"))) found.add((ReadableMap) data);
      }
      if (found.size() > index) return found.get(index);
      Thread.sleep(50);
    }
    throw new AssertionError("no " + name + " event #" + index);
  }

  /** The payloads of the messages that arrived on this topic, once count of them have. */
  private static List<String> messages(ReactHost host, String topic, int count) throws InterruptedException {
    // A count of 0 returns at once with whatever has arrived, so a test can count messages without
    // waiting for more.
    for (int wait = 0; wait < 200; wait++) {
      List<String> found = new ArrayList<>();
      for (Object data : host.events(JCMqttNativeBridge.MQTT_EVENT)) {
        ReadableMap event = (ReadableMap) data;
        if ("messageArrived".equals(event.getString("event")) && topic.equals(event.getMap("payload").getString("topic"))) {
          found.add(event.getMap("payload").getString("message"));
        }
      }
      if (found.size() >= count) return found;
      Thread.sleep(50);
    }
    throw new AssertionError("fewer than " + count + " messages on " + topic);
  }

  private static JCMqttNativeBridge connect(ReactHost host, String clientId) throws InterruptedException {
    JCMqttNativeBridge bridge = host.module(JCMqttNativeBridge.class);
    bridge.mqttInit(uri, JavaOnlyMap.of("username", "user", "password", "secret", "clientId", clientId));
    // Code 0 is a successful connect; failuresAreReportedAsEvents shows code 1 for a failed one.
    assertEquals("0", event(host, "connectComplete", 0).getMap("payload").getString("code"));
    return bridge;
  }

  @Test
  public void bridgeConnectsPublishesSubscribesAndCloses() throws Exception {
    ReactHost host = new ReactHost();
    JCMqttNativeBridge bridge = connect(host, "jc-bridge");
    assertTrue(bridge.isConnected() && bridge.hasClient());
    assertFalse(bridge.isConnecting());
    assertEquals(uri, bridge.getClientServerURI());

    bridge.mqttSubscribe("jc/one", JavaOnlyMap.of("qos", 1));
    // mqttSubscribe reports the subscribed topics under success, while mqttSubscribes below
    // reports its whole list under all.
    assertEquals(Arrays.asList("jc/one"), event(host, "mqttSubscribe", 0).getMap("payload").getArray("success").toArrayList());
    bridge.mqttPublish("jc/one", "hello", JavaOnlyMap.of("qos", 1,
        "properties", JavaOnlyMap.of("userProperties", JavaOnlyMap.of("k", "v"))));
    assertEquals("1", event(host, "mqttPublish", 0).getMap("payload").getString("success"));
    ReadableMap arrived = event(host, "messageArrived", 0).getMap("payload");
    assertEquals("jc/one", arrived.getString("topic"));
    assertEquals("hello", arrived.getString("message"));
    assertEquals("v", arrived.getMap("properties").getString("k"));

    bridge.mqttSubscribes(JavaOnlyArray.of("jc/a", "jc/b"), JavaOnlyMap.of("qos", 0));
    assertEquals(Arrays.asList("jc/a", "jc/b"), event(host, "mqttSubscribe", 1).getMap("payload").getArray("all").toArrayList());
    bridge.mqttPublishMessages("jc/a", JavaOnlyArray.of("m1", "m2"), new JavaOnlyMap());
    // Compared as sets, since the two messages may arrive in either order.
    assertEquals(new HashSet<>(Arrays.asList("m1", "m2")), new HashSet<>(messages(host, "jc/a", 2)));

    bridge.mqttUnSubscribe("jc/one", new JavaOnlyMap());
    // Unsubscribe events carry the topics as an array payload rather than a map.
    assertEquals(Arrays.asList("jc/one"), event(host, "mqttUnSubscribe", 0).getArray("payload").toArrayList());
    bridge.mqttUnSubscribes(JavaOnlyArray.of("jc/a", "jc/b"), null);
    assertEquals(Arrays.asList("jc/a", "jc/b"), event(host, "mqttUnSubscribe", 1).getArray("payload").toArrayList());
    // jc/end serves as a marker: once its message has arrived, plus 200 ms, the after message to
    // the dropped jc/a has had time to arrive, so jc/a still holding only m1 and m2 shows the
    // unsubscribe took effect.
    bridge.mqttSubscribe("jc/end", new JavaOnlyMap());
    event(host, "mqttSubscribe", 2);
    bridge.mqttPublish("jc/a", "after", new JavaOnlyMap());
    bridge.mqttPublish("jc/end", "end", new JavaOnlyMap());
    messages(host, "jc/end", 1);
    Thread.sleep(200);
    assertEquals(2, messages(host, "jc/a", 0).size());

    // mqttClose reports true, drops the client and clears the server URI to an empty string.
    assertTrue(bridge.mqttClose());
    assertFalse(bridge.isConnected() || bridge.hasClient());
    assertEquals("", bridge.getClientServerURI());
  }

  @Test
  public void gzipSubscriptionsInflateTheTopicsTheyMatch() throws Exception {
    ReactHost host = new ReactHost();
    JCMqttNativeBridge bridge = connect(host, "jc-gzip");
    // Gzip is chosen per subscription filter: zip/# matches zip/a/b, so its payload is inflated,
    // while raw/x matches only that exact topic and raw/x/y falls under the plain raw/x/+ filter,
    // so its text passes through unchanged.
    bridge.mqttSubscribe("zip/#", JavaOnlyMap.of("isGzip", true));
    bridge.mqttSubscribes(JavaOnlyArray.of("raw/x"), JavaOnlyMap.of("isGzip", true));
    bridge.mqttSubscribe("raw/x/+", JavaOnlyMap.of("isGzip", false));
    // Waiting for the third mqttSubscribe event puts all three subscriptions in place before the
    // peer publishes.
    event(host, "mqttSubscribe", 2);

    Buffer zipped = new Buffer();
    // Closing the GzipSink writes the gzip trailer, so the buffer holds a complete stream only
    // after this block.
    try (BufferedSink sink = Okio.buffer(new GzipSink(zipped))) {
      sink.writeUtf8("inflated text");
    }
    MqttClient peer = new MqttClient(uri, "jc-peer", new MemoryPersistence());
    peer.connect();
    try {
      peer.publish("zip/a/b", new MqttMessage(zipped.readByteArray()));
      peer.publish("raw/x/y", new MqttMessage("plain text".getBytes(StandardCharsets.UTF_8)));
      assertEquals(Arrays.asList("inflated text"), messages(host, "zip/a/b", 1));
      assertEquals(Arrays.asList("plain text"), messages(host, "raw/x/y", 1));
    } finally {
      peer.disconnect();
      peer.close();
      bridge.mqttClose();
    }
  }

  @Test
  public void lostConnectionSendsTheWillAndIsReported() throws Exception {
    ReactHost watcherHost = new ReactHost();
    JCMqttNativeBridge watcher = connect(watcherHost, "jc-watcher");
    // A second bridge on its own host subscribes to willTopic so it receives the first bridge's
    // last will.
    watcher.mqttSubscribe("willTopic", new JavaOnlyMap());
    event(watcherHost, "mqttSubscribe", 0);

    ReactHost host = new ReactHost();
    JCMqttNativeBridge bridge = connect(host, "jc-will");
    // Another client taking the same client id makes the broker drop the bridge's connection.
    MqttClient takeover = new MqttClient(uri, "jc-will", new MemoryPersistence());
    takeover.connect();
    try {
      // The dropped bridge reports disconnected, and the broker publishes its will, connect lost
      // lastWill, on willTopic to the watcher.
      assertEquals("mqtt disconnected", event(host, "disconnected", 0).getMap("payload").getString("message"));
      assertEquals(Arrays.asList("connect lost lastWill"), messages(watcherHost, "willTopic", 1));
    } finally {
      bridge.mqttClose();
      watcher.mqttClose();
      takeover.disconnectForcibly(0, 1000, false);
      takeover.close(true);
    }
  }

  @Test
  public void aReloadedBridgeKeepsTheConnectionOfItsClientId() throws Exception {
    // invalidate is the teardown React Native runs on a module at reload; a new bridge then
    // connects with the same client id.
    connect(new ReactHost(), "jc-reload").invalidate();
    ReactHost host = new ReactHost();
    JCMqttNativeBridge bridge = connect(host, "jc-reload");
    try {
      // the destroyed bridge's client would take the id back on its automatic reconnect, a second later
      Thread.sleep(3000);
      assertTrue(bridge.isConnected());
      // No disconnected event on the new host means the old client never took the id back.
      assertTrue(host.events(JCMqttNativeBridge.MQTT_EVENT).stream()
          .noneMatch(e -> "disconnected".equals(((ReadableMap) e).getString("event"))));
    } finally {
      bridge.mqttClose();
    }
  }

  @Test
  public void failuresAreReportedAsEvents() throws Exception {
    ReactHost host = new ReactHost();
    JCMqttNativeBridge bridge = host.module(JCMqttNativeBridge.class);
    // A freshly freed port has no listener, so the connect fails with code 1; a second mqttInit
    // without a password also reports code 1.
    bridge.mqttInit("tcp://127.0.0.1:" + freePort(), JavaOnlyMap.of("username", "user", "password", "secret", "clientId", "jc-refused"));
    assertEquals("1", event(host, "connectComplete", 0).getMap("payload").getString("code"));
    bridge.mqttInit(uri, JavaOnlyMap.of("username", "user", "clientId", "jc-no-password"));
    assertEquals("1", event(host, "connectComplete", 1).getMap("payload").getString("code"));
    assertFalse(bridge.isConnected() || bridge.isConnecting());

    // Publishing with no connection and null options still answers, with success 0.
    bridge.mqttPublish("jc/none", "m", null);
    assertEquals("0", event(host, "mqttPublish", 0).getMap("payload").getString("success"));
    bridge.mqttClose();
  }
}
