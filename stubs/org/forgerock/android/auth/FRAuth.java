// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. start() takes the options; every request of the stand-in then goes out through
// send(): the registered request interceptors, then the cookies (stored ones, the session cookie for the server's
// host) through the cookie interceptors, then the server. Work runs on one background thread, in order.
package org.forgerock.android.auth;

import android.content.Context;

import org.forgerock.android.auth.exception.AuthenticationTimeoutException;
import org.forgerock.android.auth.storage.StorageDelegate;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public final class FRAuth {
    private static final String TAG = "FRAuth";
    static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });

    private static volatile FROptions options;
    private static volatile OkHttpClient client;

    private FRAuth() {
    }

    public static synchronized void start(Context context, FROptions frOptions) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .followRedirects(false)
                .connectTimeout(frOptions.server.timeout, TimeUnit.SECONDS)
                .readTimeout(frOptions.server.timeout, TimeUnit.SECONDS)
                .writeTimeout(frOptions.server.timeout, TimeUnit.SECONDS);
        for (BuildStep<OkHttpClient.Builder> step : frOptions.sslPinning.buildSteps) {
            step.build(builder);
        }
        if (!frOptions.sslPinning.pins.isEmpty()) {
            CertificatePinner.Builder pinner = new CertificatePinner.Builder();
            String host = HttpUrl.get(frOptions.server.url).host();
            for (String pin : frOptions.sslPinning.pins) pinner.add(host, pin);
            builder.certificatePinner(pinner.build());
        }
        client = builder.build();
        options = frOptions;
    }

    static FROptions options() {
        FROptions o = options;
        if (o == null) throw new IllegalStateException("FRAuth.start has not been called");
        return o;
    }

    static boolean started() {
        return options != null;
    }

    /** An endpoint of UrlPath under the server URL, with the realm filled in. */
    static String url(String path) {
        Server server = options().server;
        String base = server.url.endsWith("/") ? server.url : server.url + "/";
        return base + path.replace("{realm}", server.realm);
    }

    static Response send(okhttp3.Request request, Action action) throws IOException {
        Request current = new Request(request);
        FRRequestInterceptor<?>[] interceptors = RequestInterceptorRegistry.getInstance().getInterceptors();
        for (FRRequestInterceptor<?> interceptor : interceptors) {
            @SuppressWarnings("unchecked")
            FRRequestInterceptor<Action> i = (FRRequestInterceptor<Action>) interceptor;
            current = i.intercept(current, action);
        }
        okhttp3.Request out = current.toOkHttp();
        List<Cookie> cookies = cookies(out.url());
        for (FRRequestInterceptor<?> interceptor : interceptors) {
            if (interceptor instanceof CookieInterceptor) cookies = ((CookieInterceptor) interceptor).intercept(cookies);
        }
        if (!cookies.isEmpty()) {
            StringBuilder header = new StringBuilder();
            for (Cookie c : cookies) header.append(header.length() == 0 ? "" : "; ").append(c.name()).append('=').append(c.value());
            out = out.newBuilder().header("Cookie", header.toString()).build();
        }
        Logger.network(TAG, out.method() + " " + out.url());
        Response response = client.newCall(out).execute();
        saveCookies(out.url(), Cookie.parseAll(out.url(), response.headers()));
        return response;
    }

    /** The failure an error reply stands for: a journey that timed out, or the server's message. */
    static Exception error(Response response, String body) {
        String message = body;
        try {
            message = new JSONObject(body).optString("message", body);
        } catch (Exception ignored) {
        }
        if (response.code() == 401 && message.toLowerCase().contains("timed out")) {
            return new AuthenticationTimeoutException(message);
        }
        // Every error reply other than a timed-out journey becomes a plain Exception here, with
        // the status code only inside its message, whereas the SDK reports a failed journey step
        // as its AuthenticationException, which carries the status code.
        return new Exception("HTTP " + response.code() + ": " + message);
    }

    // Cookies are stored as "<url> <Set-Cookie value>", so a host-only cookie stays with its host.
    private static List<Cookie> cookies(HttpUrl url) {
        List<Cookie> out = new ArrayList<>();
        Store store = options().store;
        Collection<String> stored = store.cookiesStorage.get();
        if (stored != null) {
            for (String entry : stored) {
                Cookie cookie = parse(entry);
                if (cookie != null && cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) out.add(cookie);
            }
        }
        SSOToken session = store.ssoTokenStorage.get();
        Server server = options().server;
        if (session != null && url.host().equals(HttpUrl.get(server.url).host())) {
            out.add(new Cookie.Builder().domain(url.host()).name(server.cookieName).value(session.getValue()).build());
        }
        return out;
    }

    private static synchronized void saveCookies(HttpUrl url, List<Cookie> received) {
        if (received.isEmpty()) return;
        StorageDelegate<Collection<String>> storage = options().store.cookiesStorage;
        List<String> entries = new ArrayList<>();
        Collection<String> stored = storage.get();
        if (stored != null) entries.addAll(stored);
        for (Cookie cookie : received) {
            entries.removeIf(entry -> {
                Cookie old = parse(entry);
                return old == null || (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path()));
            });
            if (cookie.expiresAt() > System.currentTimeMillis()) entries.add(url + " " + cookie);
        }
        storage.save(entries);
    }

    private static Cookie parse(String entry) {
        int space = entry.indexOf(' ');
        return Cookie.parse(HttpUrl.get(entry.substring(0, space)), entry.substring(space + 1));
    }
}
