/*
 * Sets up one test's fingerprint world: it clears three static singletons by reflection,
 * configures Robolectric's fingerprint and biometric shadows, and starts a JDK HttpServer on a
 * free loopback port. The server records every form-encoded request, with its path, in requests
 * and answers with the body registered through reply(), or HTTP 500 if none. Tests point the app
 * at url(path), then drive it with until(), captureScreen() and touchSensor(), which run the main
 * looper while server threads do their work. txn() and uafRequest() build the reply bodies, and
 * close() stops the server.
 */
package com.ralritia.biometrics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import com.qualevik.fido.client.sdk.core.impl.UafClient;
import com.qualevik.fido.client.sdk.ui.CaptureActivity;
import com.ralritia.bet.ReactHost;
import com.ralritia.biometrics.core.business.manager.IXUAFCommServiceForFingerprint;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * A device with one enrolled fingerprint, the app's FIDO gateway on 127.0.0.1 (TXN_XML replies set
 * per path, the form parameters of each request kept), and the user's finger on the sensor.
 */
public final class FingerprintFixture implements AutoCloseable {
    public static final String APP_ID = "https://fido.example.com/uaf/facets";

    public final Application app = RuntimeEnvironment.getApplication();
    public final ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
    private final HttpServer server;
    private final Map<String, String> replies = new HashMap<>();
    /**
     * Appended on the server's threads; readers lock the list, as request() does.
     */
    public final List<Map<String, String>> requests = new ArrayList<>();

    public FingerprintFixture() throws Exception {
        // Each pair names a class and one of its static fields; all three are set to null so that
        // none holds an object left over from an earlier test in the same JVM.
        for (Object[] singleton : new Object[][] {{Fingerprint.class, "mFingerprint"}, {UafClient.class, "instance"},
                {IXUAFCommServiceForFingerprint.class, "sInstance"}}) {
            java.lang.reflect.Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Hardware present, one enrolled fingerprint, and BiometricManager reporting that
        // authentication is possible.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // An empty body gives no form fields, only "path". split with limit 2 keeps any
            // further '=' in the value: "a=b=c" gives a → "b=c".
            for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            // Put after the form fields, so it overwrites any form field that is also called path.
            form.put("path", exchange.getRequestURI().getPath());
            synchronized (requests) {
                requests.add(form);
            }
            // Looked up by path alone; the query string and the HTTP method are ignored.
            String reply = replies.get(exchange.getRequestURI().getPath());
            byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Connection", "close");
            // With no reply, the -1 length means a 500 with no body; otherwise a 200 with the
            // exact length of the bytes.
            exchange.sendResponseHeaders(reply == null ? 500 : 200, reply == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The server answers path with this TXN_XML (a missing reply is an HTTP 500). */
    public void reply(String path, String xml) {
        // A later call for the same path replaces the earlier reply, which then serves every
        // following request to that path.
        replies.put(path, xml);
    }

    public Map<String, String> request(String path) {
        synchronized (requests) {
            // Returns the earliest request to the path, so after several rounds to the same path
            // this still yields the first one.
            for (Map<String, String> request : requests) {
                if (path.equals(request.get("path"))) {
                    return request;
                }
            }
        }
        throw new AssertionError("no request to " + path);
    }

    /** Runs the main looper until the condition holds (server replies arrive on other threads). */
    public static void until(BooleanSupplier condition) {
        // The condition is checked before each round, and each round idles the main looper and
        // sleeps 10 ms; 500 rounds allow at least 5 seconds before it fails.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 500) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static ReactHost.TestPromise settled(ReactHost.TestPromise promise) {
        until(promise::isSettled);
        return promise;
    }

    /** Opens the capture screen the SDK asked for, as the system does, and returns it. */
    public CaptureActivity captureScreen() {
        Intent[] started = new Intent[1];
        // Polls until the app has started an activity; the one-element array carries the intent
        // out of the lambda, and getNextStartedActivity takes it off the queue.
        until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Built from the started intent so the screen sees the SDK's extras; setup() runs create,
        // start and resume.
        return Robolectric.buildActivity(CaptureActivity.class, started[0]).setup().get();
    }

    /** The user puts an enrolled finger on the sensor. */
    public void touchSensor() {
        // The prompt exists only once the capture screen is up, so the screen is opened first; the
        // current prompt session then succeeds, and idling delivers its callback.
        captureScreen();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A UAF request message of this operation for APP_ID. */
    public static String uafRequest(String op) {
        // "Dereg" gets an authenticator list; every other op gets a challenge and an accepted
        // policy.
        String body = "Dereg".equals(op) ? ",\"authenticators\":[{\"aaid\":\"D409#0102\",\"keyID\":\"\"}]"
                : ",\"challenge\":\"Y2hhbGxlbmdl\",\"policy\":{\"accepted\":[[{\"aaid\":[\"D409#0102\"]}]]}";
        return "[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"" + op + "\",\"appID\":\"" + APP_ID
                + "\",\"serverData\":\"sd\"}" + body + "}]";
    }

    /** A TXN_XML reply with these attributes and child elements (text escaped). */
    public static String txn(String attributes, String... elements) {
        // attributes go in unescaped, while elements come as name/text pairs, so their count must
        // be even: txn("ErrCode=\"0\"", "status", "BLOCKED") gives <TXN_XML
        // ErrCode="0"><status>BLOCKED</status></TXN_XML>.
        StringBuilder xml = new StringBuilder("<TXN_XML " + attributes + ">");
        for (int i = 0; i < elements.length; i += 2) {
            // & is replaced first so the entities added by the later replacements aren't escaped
            // again.
            String text = elements[i + 1].replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
            xml.append('<').append(elements[i]).append('>').append(text).append("</").append(elements[i]).append('>');
        }
        return xml.append("</TXN_XML>").toString();
    }

    @Override
    public void close() throws IOException {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }
}
