// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. The signed-in user: there is one while a session token or OAuth tokens are stored.
// getAccessToken() gives the stored token while it is good for more than the OAuth threshold; else it refreshes it
// (grant_type=refresh_token), else trades the session for a code (authorize, PKCE S256) and the code for tokens.
// With neither a session nor a usable token it fails: the user must sign in again.
package org.forgerock.android.auth;

import android.net.Uri;
import android.util.Base64;

import org.forgerock.android.auth.exception.AuthenticationRequiredException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class FRUser {
    private static final String TAG = "FRUser";
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");

    private FRUser() {
    }

    public static FRUser getCurrentUser() {
        if (!FRAuth.started()) return null;
        Store store = FRAuth.options().store;
        return store.ssoTokenStorage.get() != null || store.oidcStorage.get() != null ? new FRUser() : null;
    }

    public AccessToken getAccessToken() throws AuthenticationRequiredException {
        try {
            return token();
        } catch (AuthenticationRequiredException e) {
            throw e;
        } catch (Exception e) {
            throw new AuthenticationRequiredException(e);
        }
    }

    public void getAccessToken(FRListener<AccessToken> listener) {
        FRAuth.worker.execute(() -> {
            AccessToken token;
            try {
                token = token();
            } catch (Exception e) {
                Logger.error(TAG, e, "no access token");
                listener.onException(e);
                return;
            }
            listener.onSuccess(token);
        });
    }

    /** Forgets the session and tokens here at once, then tells the server (revoke, end session, log out). */
    public void logout() {
        FROptions options = FRAuth.options();
        Store store = options.store;
        AccessToken token = store.oidcStorage.get();
        SSOToken session = store.ssoTokenStorage.get();
        store.oidcStorage.delete();
        store.ssoTokenStorage.delete();
        store.cookiesStorage.delete();
        FRAuth.worker.execute(() -> {
            try {
                if (token != null) {
                    String revoked = token.getRefreshToken() != null ? token.getRefreshToken() : token.getValue();
                    post(options.urlPath.revoke, form("client_id", options.oauth.clientId, "token", revoked), Action.REVOKE_TOKEN).close();
                    if (token.getIdToken() != null) {
                        HttpUrl url = HttpUrl.get(FRAuth.url(options.urlPath.endSession)).newBuilder()
                                .addQueryParameter("id_token_hint", token.getIdToken()).build();
                        FRAuth.send(new okhttp3.Request.Builder().url(url).build(), new Action(Action.END_SESSION)).close();
                    }
                }
                if (session != null) {
                    HttpUrl url = HttpUrl.get(FRAuth.url(options.urlPath.sessions)).newBuilder()
                            .addQueryParameter("_action", "logout").build();
                    FRAuth.send(new okhttp3.Request.Builder().url(url)
                            .header("Cookie", options.server.cookieName + "=" + session.getValue())
                            .post(RequestBody.create(new byte[0], null)).build(), new Action(Action.LOGOUT)).close();
                }
            } catch (Exception e) {
                Logger.error(TAG, e, "logout did not reach the server");
            }
        });
    }

    private static AccessToken token() throws Exception {
        FROptions options = FRAuth.options();
        Store store = options.store;
        OAuth oauth = options.oauth;
        AccessToken token = store.oidcStorage.get();
        if (token != null && !token.expiresWithin(oauth.threshold)) return token;
        if (token != null && token.getRefreshToken() != null) {
            AccessToken refreshed = grant(form("grant_type", "refresh_token", "refresh_token", token.getRefreshToken(),
                    "client_id", oauth.clientId, "scope", oauth.scope), Action.REFRESH_TOKEN, token.getRefreshToken());
            if (refreshed != null) return refreshed;
        }
        store.oidcStorage.delete();
        SSOToken session = store.ssoTokenStorage.get();
        if (session == null) throw new AuthenticationRequiredException("No session: the user must sign in");

        SecureRandom random = new SecureRandom();
        String verifier = random(random, 32);
        String state = random(random, 16);
        String challenge = Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                .digest(verifier.getBytes(StandardCharsets.US_ASCII)), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        HttpUrl url = HttpUrl.get(FRAuth.url(options.urlPath.authorize)).newBuilder()
                .addQueryParameter("client_id", oauth.clientId)
                .addQueryParameter("response_type", "code")
                .addQueryParameter("redirect_uri", oauth.redirectUri)
                .addQueryParameter("scope", oauth.scope)
                .addQueryParameter("state", state)
                .addQueryParameter("code_challenge", challenge)
                .addQueryParameter("code_challenge_method", "S256")
                .build();
        String code;
        try (Response response = FRAuth.send(new okhttp3.Request.Builder().url(url).build(), new Action(Action.AUTHORIZE))) {
            String location = response.header("Location");
            Uri redirect = location == null ? null : Uri.parse(location);
            code = redirect == null || !state.equals(redirect.getQueryParameter("state")) ? null : redirect.getQueryParameter("code");
            if (!response.isRedirect() || code == null) {
                store.ssoTokenStorage.delete();
                throw new AuthenticationRequiredException("The server gave no code for the session (HTTP " + response.code() + ")");
            }
        }
        AccessToken exchanged = grant(form("grant_type", "authorization_code", "code", code, "redirect_uri", oauth.redirectUri,
                "client_id", oauth.clientId, "code_verifier", verifier), Action.EXCHANGE_TOKEN, null);
        if (exchanged == null) throw new AuthenticationRequiredException("The server refused to exchange the code");
        return exchanged;
    }

    /** Posts a grant to the token endpoint; the tokens it gives are stored, a refusal gives null. */
    private static AccessToken grant(String form, String action, String refreshToken) throws Exception {
        try (Response response = post(FRAuth.options().urlPath.token, form, action)) {
            if (!response.isSuccessful()) return null;
            AccessToken token = AccessToken.of(new JSONObject(response.body().string()), refreshToken);
            FRAuth.options().store.oidcStorage.save(token);
            return token;
        }
    }

    private static Response post(String path, String form, String action) throws Exception {
        return FRAuth.send(new okhttp3.Request.Builder().url(FRAuth.url(path))
                .post(RequestBody.create(form.getBytes(StandardCharsets.UTF_8), FORM)).build(), new Action(action));
    }

    private static String form(String... pairs) throws UnsupportedEncodingException {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] == null) continue;
            out.append(out.length() == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return out.toString();
    }

    private static String random(SecureRandom random, int size) {
        byte[] bytes = new byte[size];
        random.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
