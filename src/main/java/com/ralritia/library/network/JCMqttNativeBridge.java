/*
 * Exposes a Paho MQTT v5 client to React Native JavaScript. mqttInit builds one shared callback
 * and hands connecting to init on a five-thread pool. The publish, subscribe and unsubscribe
 * methods also queue their broker calls on that pool, and report results as MQTT_EVENT device
 * events, each a map with an "event" name and a "payload". The single client field is replaced
 * under the instance lock by init and cleared by mqttClose, while the synchronous getters read it
 * directly from JavaScript. Incoming messages are matched against topics subscribed with isGzip,
 * so their payloads can be gunzipped before being emitted as text; mqttInit must run before any
 * call that emits, because it sets the event sender.
 */
package com.ralritia.library.network;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ralritia.library.network.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okio.Buffer;
import okio.GzipSource;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttClient;
import org.eclipse.paho.mqttv5.client.MqttConnectionOptions;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;
import org.eclipse.paho.mqttv5.common.packet.UserProperty;

/**
 * Registered under NAME, which getName also returns, so JavaScript looks the module up by that
 * string.
 */
@ReactModule(name = JCMqttNativeBridge.NAME)
public class JCMqttNativeBridge extends ReactContextBaseJavaModule {
    public static final String NAME = "JCMqttNativeBridge";
    /**
     * Every result goes out under this one event name; JavaScript tells results apart by the map's
     * "event" key.
     */
    public static final String MQTT_EVENT = "MQTT_EVENT";
    public static final String TAG = "MQTT";
    private MqttClient client;
    private MqttCallback mqttCallback;
    private DeviceEventManagerModule.RCTDeviceEventEmitter sender;
    private ReactApplicationContext reactApplicationContext;
    /**
     * Fixed pool of five threads shared by connecting, publishing, subscribing and message
     * decoding; because tasks can run in parallel, emitted events need not follow call or arrival
     * order.
     */
    final private ExecutorService mThreadPool;
    private String topic;
    /**
     * Last QoS given to any subscribe or unsubscribe call; it persists, so a later subscribe
     * without a qos key reuses it, and it is 0 until first set.
     */
    private int qos;
    private String[] topics;
    private int[] qoss;
    /**
     * True from the start of init until a callback or a failure clears it; while it is true,
     * further init calls do nothing.
     */
    private boolean isConnecting = false;
    /**
     * Topic filters subscribed with isGzip set to true; concurrent because it is written on the
     * JavaScript thread and read on the client's callback thread. Entries are only added in this
     * class, never removed.
     */
    private Map<String, Boolean> gzipTopicMap = new ConcurrentHashMap<>();
    private boolean topicIsArray = false;

    /**
     * Only stores the context and creates the pool; no client exists until mqttInit runs.
     */
    public JCMqttNativeBridge(ReactApplicationContext reactContext) {
        super(reactContext);
        reactApplicationContext = reactContext;
        mThreadPool = Executors.newFixedThreadPool(5);
    }

    @Override
    @NonNull
    public String getName() {
        return NAME;
    }

    @Override
    public void invalidate() {
        // Closes the client first; shutdownNow then interrupts running pool tasks and discards
        // queued ones, so pending publishes or subscribes are dropped.
        this.mqttClose();
        mThreadPool.shutdownNow();
    }

    /**
     * Blocking synchronous methods hand their value straight back to JavaScript on its thread;
     * these getters only read local client state.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean hasClient() {
        return client != null;
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getClientServerURI() {
        // Gives an empty string, not null, when no client exists.
        return this.hasClient() ? client.getServerURI() : "";
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isConnecting() {
        return this.isConnecting;
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isConnected() {
        if (this.hasClient()) {
            return client.isConnected();
        }
        return false;
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean mqttClose() {
        synchronized (this) {
            try {
                if (client != null) {
                    if (client.isConnected()) {
                        client.disconnect();
                    }
                    // Detaching the callback before close stops the old client from emitting
                    // further events.
                    client.setCallback(null);
                    client.close();
                    client = null;
                }
            } catch (Exception e) {
                // If disconnect or close throws, the client is torn down forcibly and every
                // secondary failure is ignored; the field is cleared either way so the next init
                // starts fresh.
                if (client != null) {
                    try {
                        client.setCallback(null);
                        client.disconnectForcibly();
                        client.close();
                    } catch (Exception ignored) {
                    }
                }
                client = null;
                LogUtils.sendDataDogError("[MQTT] close error: " + e.toString(), e);
            }
        }
        return true;
    }

    /**
     * Builds an outgoing message from the JavaScript options: qos defaults to 0, and each entry of
     * properties.userProperties becomes a user property read as a string. For example, {qos: 1,
     * properties: {userProperties: {a: "x"}}} with msg "hi" gives QoS 1, one property a=x and the
     * bytes of "hi".
     */
    public static MqttMessage getESMqttMessage(ReadableMap map, String msg) {
        int messageQos = map.hasKey("qos") ? map.getInt("qos") : 0;

        MqttMessage esMqttMessage = new MqttMessage();
        MqttProperties mqttProperties = new MqttProperties();

        if (map.hasKey("properties")) {
            ReadableMap properties = map.getMap("properties");
            if (properties.hasKey("userProperties")) {
                ReadableMap userProperties = properties.getMap("userProperties");
                if (userProperties != null) {
                    ReadableMapKeySetIterator keySetIterator = userProperties.keySetIterator();
                    List<UserProperty> list = new ArrayList<>();
                    while (keySetIterator.hasNextKey()) {
                        String key = keySetIterator.nextKey();
                        String value = userProperties.getString(key);
                        list.add(new UserProperty(key, value));
                    }
                    mqttProperties.setUserProperties(list);
                }
            }
        }

        // Encodes with the platform default charset, which on Android is UTF-8.
        esMqttMessage.setPayload(msg.getBytes());
        esMqttMessage.setQos(messageQos);
        esMqttMessage.setProperties(mqttProperties);
        return esMqttMessage;
    }

    @ReactMethod
    public void mqttInit(final String uri, final ReadableMap map) {
        this.sender = this.reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        // The callback is built only once and reused by later mqttInit calls; it is not built
        // while the emitter is unavailable.
        if (this.mqttCallback == null && this.sender != null) {
            this.mqttCallback = new MqttCallback() {
                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    // The gzip lookup runs on the client's callback thread; only decoding and
                    // emitting move to the pool.
                    String sameTopic = findMatchingTopic(gzipTopicMap.keySet(), topic);
                    Boolean isGzip = !TextUtils.isEmpty(sameTopic) ? gzipTopicMap.get(sameTopic) : Boolean.FALSE;
                    mThreadPool.execute(() -> {
                        final byte[] messageBytes = message.getPayload();
                        String payload;
                        if (isGzip) {
                            // A payload of zero or one byte is passed through as text instead of
                            // being gunzipped.
                            if (messageBytes.length > 1) {
                                // The compressed bytes are wrapped in an okio buffer, read through
                                // GzipSource and the result read as UTF-8; if inflating throws,
                                // whatever had already been inflated into target is what gets
                                // read.
                                Buffer source = new Buffer();
                                source.write(messageBytes);
                                Buffer target = new Buffer();
                                GzipSource gzipSource = new GzipSource(source);
                                try {
                                    target.writeAll(gzipSource);
                                    gzipSource.close();
                                } catch (IOException e) {
                                }
                                payload = target.readUtf8();
                            } else {
                                payload = new String(messageBytes);
                            }
                        } else {
                            payload = new String(messageBytes);
                        }
                        // Incoming user properties are flattened into a string map, so a repeated
                        // key keeps only its last value.
                        List<UserProperty> userProperties = message.getProperties().getUserProperties();
                        WritableMap userPropertiesMap = Arguments.createMap();
                        for (UserProperty item : userProperties) {
                            userPropertiesMap.putString(item.getKey(), item.getValue());
                        }

                        // Emits {event: "messageArrived", payload: {topic, message, properties}},
                        // where topic is the concrete topic the message came on, not the matching
                        // filter.
                        final WritableMap paramsOut = Arguments.createMap();
                        paramsOut.putString("event", "messageArrived");
                        final WritableMap messageMap = Arguments.createMap();
                        messageMap.putString("topic", topic);
                        messageMap.putString("message", payload);
                        messageMap.putMap("properties", userPropertiesMap);
                        paramsOut.putMap("payload", messageMap);
                        sender.emit(MQTT_EVENT, paramsOut);
                    });
                }

                @Override
                public void mqttErrorOccurred(MqttException exception) {
                    // Clears isConnecting so a new init is allowed, then reports the reason code
                    // as a string.
                    isConnecting = false;
                    WritableMap paramsOut = Arguments.createMap();
                    paramsOut.putString("event", "mqttErrorOccurred");
                    WritableMap payloadMap = Arguments.createMap();
                    payloadMap.putString("code", Integer.toString(exception.getReasonCode()));
                    payloadMap.putString("message", exception.getMessage());
                    paramsOut.putMap("payload", payloadMap);
                    sender.emit(MQTT_EVENT, paramsOut);
                    LogUtils.sendDataDogError("[MQTT] error Occurred: " + exception.toString(), exception);
                }

                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    isConnecting = false;
                    final WritableMap paramsOut = Arguments.createMap();
                    paramsOut.putString("event", "connectComplete");
                    WritableMap payloadMap = Arguments.createMap();
                    payloadMap.putString("code", "0");
                    payloadMap.putString("message", "success");
                    paramsOut.putMap("payload", payloadMap);
                    sender.emit(MQTT_EVENT, paramsOut);

                }

                @Override
                public void disconnected(MqttDisconnectResponse disconnectResponse) {
                    // Code "1" is sent for every disconnect, whatever the broker's reason.
                    isConnecting = false;
                    final WritableMap paramsOut = Arguments.createMap();
                    paramsOut.putString("event", "disconnected");
                    WritableMap payloadMap = Arguments.createMap();
                    payloadMap.putString("code", "1");
                    payloadMap.putString("message", "mqtt disconnected");
                    paramsOut.putMap("payload", payloadMap);
                    sender.emit(MQTT_EVENT, paramsOut);
                }

                @Override
                public void deliveryComplete(IMqttToken token) {

                }

                @Override
                public void authPacketArrived(int reasonCode, MqttProperties properties) {
                    final WritableMap paramsOut = Arguments.createMap();
                    paramsOut.putString("event", "authPacketArrived");
                    // The payload is one string: the reason code, a pipe, then the properties'
                    // text, so reason code 24 gives "24|" followed by that text.
                    paramsOut.putString("payload", reasonCode + "|" + properties.toString());
                    sender.emit(MQTT_EVENT, paramsOut);

                }
            };
        }

        // Credentials and client id are read on the calling thread; connecting, which blocks, runs
        // on the pool.
        final String userName = map.getString("username");
        final String password = map.getString("password");
        final String clientId = map.getString("clientId");

        mThreadPool.execute(() -> {
            this.init(clientId, userName, password, uri, this.mqttCallback);
        });
    }

    /**
     * Runs on a pool thread under the instance lock; if a connect is already in progress the call
     * is ignored without any event. Otherwise it closes any previous client, creates a new one
     * with in-memory persistence, attaches the shared callback and connects synchronously; success
     * is reported later by connectComplete, failure by the catches below.
     */
    public void init(final String clientId, final String userName, final String password, final String uri, final MqttCallback mqttCallback) {
        synchronized (this) {
            try {
                if (!isConnecting) {
                    isConnecting = true;
                    this.mqttClose();
                    MemoryPersistence sampleClientPersistence = new MemoryPersistence();
                    client = new MqttClient(uri, clientId, sampleClientPersistence);
                    client.setCallback(mqttCallback);

                    // Clean start discards any earlier session, so subscriptions must be made
                    // again after connecting, and automatic reconnect lets the client restore the
                    // link itself. The connection timeout is 30 seconds and keep-alive 60 seconds;
                    // the will message is published on willTopic if the link is lost without a
                    // disconnect.
                    MqttConnectionOptions serviceState = new MqttConnectionOptions();
                    serviceState.setCleanStart(true);
                    serviceState.setUserName(userName);
                    // A null password makes getBytes throw, which the generic catch reports as a
                    // failed connectComplete.
                    serviceState.setPassword(password.getBytes());
                    serviceState.setAutomaticReconnect(true);
                    serviceState.setConnectionTimeout(30);
                    serviceState.setKeepAliveInterval(60);
                    serviceState.setWill("willTopic", new MqttMessage("connect lost lastWill".getBytes()));

                    // Blocking calls on this client wait at most 30000 ms, that is 30 seconds.
                    client.setTimeToWait(30000L);
                    client.connect(serviceState);
                }
            } catch (MqttException mqttException) {
                // A failed connect is reported as connectComplete with code "1" and the error
                // text, so JavaScript handles success and failure through one event name.
                isConnecting = false;
                WritableMap paramsOut = Arguments.createMap();
                paramsOut.putString("event", "connectComplete");
                WritableMap payloadMap = Arguments.createMap();
                payloadMap.putString("code", "1");
                payloadMap.putString("message", mqttException.getMessage());
                paramsOut.putMap("payload", payloadMap);
                sender.emit(MQTT_EVENT, paramsOut);
            } catch (Exception exception) {
                // Any other runtime error is reported in the same form.
                isConnecting = false;
                WritableMap paramsOut = Arguments.createMap();
                paramsOut.putString("event", "connectComplete");
                WritableMap payloadMap = Arguments.createMap();
                payloadMap.putString("code", "1");
                payloadMap.putString("message", exception.getMessage());
                paramsOut.putMap("payload", payloadMap);
                sender.emit(MQTT_EVENT, paramsOut);
            }
        }
    }

    @ReactMethod
    public void mqttPublish(final String topic, final String msg, final ReadableMap map) {
        if (map == null) {
            final WritableMap paramsOut = Arguments.createMap();
            paramsOut.putString("event", "mqttPublish");
            WritableMap payloadMap = Arguments.createMap();
            payloadMap.putString("success", "0");
            paramsOut.putMap("payload", payloadMap);
            sender.emit(MQTT_EVENT, paramsOut);
            return;
        }

        mThreadPool.execute(() -> {
            try {
                if (client != null && client.isConnected()) {
                    MqttMessage esMqttMessage = getESMqttMessage(map, msg);

                    client.publish(topic, esMqttMessage);

                    final WritableMap paramsOut = Arguments.createMap();
                    paramsOut.putString("event", "mqttPublish");
                    WritableMap payloadMap = Arguments.createMap();
                    payloadMap.putString("success", "1");
                    paramsOut.putMap("payload", payloadMap);
                    sender.emit(MQTT_EVENT, paramsOut);
                }
            } catch (Exception pulishExcep) {
            }
        });
    }

    @ReactMethod
    public void mqttPublishMessages(String topic, ReadableArray messages, ReadableMap map) {
        // A null argument is ignored without an event. Each message becomes its own pool task, so
        // with five threads messages may be sent out of array order.
        if (topic == null || messages == null || map == null) return;
        for (int i = 0; i < messages.size(); i++) {
            mqttPublish(topic, messages.getString(i), map);
        }
    }

    @ReactMethod
    public void mqttSubscribe(final String topic, final ReadableMap map) {

        if (map != null && map.hasKey("qos")) {
            this.qos = map.getInt("qos");
        }
        if (map != null && map.hasKey("isGzip") && map.getBoolean("isGzip")) {
            // The gzip flag is recorded even if the subscribe later fails or is skipped.
            gzipTopicMap.put(topic, true);
        }
        // Copies qos now, so a later call that changes the field cannot alter this subscription's
        // QoS.
        final int subscribeQos = this.qos;

        mThreadPool.execute(() -> {
            try {
                if (client != null && client.isConnected()) {
                    final WritableArray successTopics = Arguments.createArray();
                    final WritableArray allTopics = Arguments.createArray();

                    client.subscribe(topic, subscribeQos);
                    final WritableMap paramsOut = Arguments.createMap();
                    paramsOut.putString("event", "mqttSubscribe");
                    final WritableMap topicsMap = Arguments.createMap();
                    successTopics.pushString(topic);
                    allTopics.pushString(topic);
                    topicsMap.putArray("success", successTopics);
                    topicsMap.putArray("all", allTopics);
                    paramsOut.putMap("payload", topicsMap);
                    sender.emit(MQTT_EVENT, paramsOut);
                }
            } catch (Exception e) {
                LogUtils.sendDataDogError("[MQTT] mqttSubscribe error: " + e.toString(), e);
                final WritableArray allTopics = Arguments.createArray();
                final WritableMap paramsOut = Arguments.createMap();
                paramsOut.putString("event", "mqttSubscribe");
                final WritableMap topicsMap = Arguments.createMap();
                allTopics.pushString(topic);
                topicsMap.putArray("all", allTopics);
                topicsMap.putString("message", "subscribe failed:" + e.getMessage());
                paramsOut.putMap("payload", topicsMap);
                sender.emit(MQTT_EVENT, paramsOut);
            }
        });
    }

    @ReactMethod
    public void mqttSubscribes(final ReadableArray topicsArray, final ReadableMap map) {
        if (map != null && map.hasKey("qos")) {
            this.qos = map.getInt("qos");
        }
        final WritableArray successTopics = Arguments.createArray();
        final WritableArray allTopics = Arguments.createArray();

        String[] topicsArr = new String[topicsArray.size()];
        int[] qosArray = new int[topicsArray.size()];
        for (int i = 0; i < topicsArray.size(); i++) {
            String item = topicsArray.getString(i);
            topicsArr[i] = item;
            qosArray[i] = qos;
            successTopics.pushString(item);
            allTopics.pushString(item);
            if (map != null && map.hasKey("isGzip") && map.getBoolean("isGzip")) {
                gzipTopicMap.put(item, true);
            }
        }

        mThreadPool.execute(() -> {
            try {
                if (client != null && client.isConnected()) {
                    client.subscribe(topicsArr, qosArray);
                    final WritableMap paramsOut = Arguments.createMap();
                    paramsOut.putString("event", "mqttSubscribe");
                    final WritableMap topicsMap = Arguments.createMap();
                    topicsMap.putArray("success", successTopics);
                    topicsMap.putArray("all", allTopics);
                    paramsOut.putMap("payload", topicsMap);
                    sender.emit(MQTT_EVENT, paramsOut);
                }
            } catch (Exception e) {
                LogUtils.sendDataDogError("[MQTT] mqttSubscribes error: " + e.toString(), e);
                final WritableMap paramsOut = Arguments.createMap();
                paramsOut.putString("event", "mqttSubscribe");
                final WritableMap topicsMap = Arguments.createMap();
                topicsMap.putArray("all", allTopics);
                topicsMap.putString("message", "subscribe failed:" + e.getMessage());
                paramsOut.putMap("payload", topicsMap);
                sender.emit(MQTT_EVENT, paramsOut);
            }
        });
    }

    @ReactMethod
    public void mqttUnSubscribe(final String topic, final ReadableMap map) {
        if (map != null && map.hasKey("qos")) {
            this.qos = map.getInt("qos");
        }
        mThreadPool.execute(() -> {
            try {
                if (client != null && client.isConnected()) {
                    client.unsubscribe(topic);
                    final WritableMap paramsOut = Arguments.createMap();
                    paramsOut.putString("event", "mqttUnSubscribe");
                    final WritableArray payload = Arguments.createArray();
                    payload.pushString(topic);
                    paramsOut.putArray("payload", payload);
                    sender.emit(MQTT_EVENT, paramsOut);
                }

            } catch (Exception unsubscribeExep) {
                final WritableMap paramsOut = Arguments.createMap();
                paramsOut.putString("event", "mqttUnSubscribe");
                paramsOut.putBoolean("payload", false);
                sender.emit(MQTT_EVENT, paramsOut);
                LogUtils.sendDataDogError("[MQTT] mqttUnSubscribe error: " + unsubscribeExep.toString(), unsubscribeExep);
            }
        });
    }

    @ReactMethod
    public void mqttUnSubscribes(final ReadableArray topicsArray, final ReadableMap map) {
        // Topics are copied into an array before the task is queued; the success payload lists
        // them in the order given.
        String[] topicsArr = new String[topicsArray.size()];
        for (int i = 0; i < topicsArray.size(); i++) {
            topicsArr[i] = topicsArray.getString(i);
        }
        if (map != null && map.hasKey("qos")) {
            this.qos = map.getInt("qos");
        }
        mThreadPool.execute(() -> {
            try {
                if (client != null && client.isConnected()) {
                    client.unsubscribe(topicsArr);
                    final WritableMap paramsOut = Arguments.createMap();
                    paramsOut.putString("event", "mqttUnSubscribe");
                    final WritableArray payload = Arguments.createArray();
                    for (int i = 0; i < topicsArray.size(); i++) {
                        payload.pushString(topicsArray.getString(i));
                    }
                    paramsOut.putArray("payload", payload);
                    sender.emit(MQTT_EVENT, paramsOut);
                }
            } catch (Exception unsubscribeExep) {
                final WritableMap paramsOut = Arguments.createMap();
                paramsOut.putString("event", "mqttUnSubscribe");
                paramsOut.putBoolean("payload", false);
                sender.emit(MQTT_EVENT, paramsOut);
                LogUtils.sendDataDogError("[MQTT] mqttUnSubscribes error: " + unsubscribeExep.toString(), unsubscribeExep);
            }
        });
    }

    /**
     * Returns the first matching key, or "" when nothing matches. Map iteration order is
     * unspecified, so when patterns overlap, which key wins is not fixed.
     */
    private String findMatchingTopic(Set<String> subscribedTopics, String actualTopic) {
        if (subscribedTopics.size() == 0) {
            return "";
        }
        for (String subscribedItem : subscribedTopics) {
            if (isSameTopic(subscribedItem, actualTopic)) {
                return subscribedItem;
            }
        }
        return "";
    }

    /**
     * Compares a filter with a concrete topic level by level: + matches any one level, # matches
     * the rest, and any other level must be equal; without a #, the level counts must match too.
     * E.g. a/+/c matches a/b/c, a/# matches a/b/c at level 1, and a/b against a/b/c passes both
     * levels but fails 2 != 3. String.split drops trailing empty levels, so a/b/ is treated as
     * a/b.
     */
    private Boolean isSameTopic(String subscribeTopic, String actualTopic) {
        String[] subscribeSplit = subscribeTopic.split("/");
        String[] actualSplit = actualTopic.split("/");

        for (int i = 0; i < subscribeSplit.length; i++) {
            String subscribeItem = subscribeSplit[i];
            // A filter longer than the topic compares its extra levels with "", so only a # there
            // can still match.
            String actualItem = i < actualSplit.length ? actualSplit[i] : "";
            if (subscribeItem.equals("+")) {
                continue;
            }
            if (subscribeItem.equals("#")) {
                return true;
            }
            if (!subscribeItem.equals(actualItem)) {
                return false;
            }
        }
        return subscribeSplit.length == actualSplit.length;
    }
}
