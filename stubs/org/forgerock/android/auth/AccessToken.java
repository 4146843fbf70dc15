// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. The OAuth tokens of the server's token reply
// ({access_token, token_type, scope, refresh_token, id_token, expires_in}), and when they expire.
package org.forgerock.android.auth;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class AccessToken {
    private final String value;
    private final String tokenType;
    private final Scope scope;
    private final String refreshToken;
    private final String idToken;
    private final long expiresIn;
    private final long expiresAt;

    private AccessToken(JSONObject reply, String previousRefreshToken) {
        value = reply.optString("access_token");
        tokenType = reply.optString("token_type", null);
        scope = reply.has("scope") ? new Scope(reply.optString("scope")) : null;
        refreshToken = reply.optString("refresh_token", previousRefreshToken);
        idToken = reply.optString("id_token", null);
        expiresIn = reply.optLong("expires_in");
        expiresAt = System.currentTimeMillis() + expiresIn * 1000;
    }

    /** A token reply; a refresh reply that carries no refresh token keeps the one it was made with. */
    static AccessToken of(JSONObject reply, String previousRefreshToken) {
        return new AccessToken(reply, previousRefreshToken);
    }

    public String getValue() {
        return value;
    }

    public String getTokenType() {
        return tokenType;
    }

    public Scope getScope() {
        return scope;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public Date getExpiration() {
        return new Date(expiresAt);
    }

    boolean expiresWithin(long seconds) {
        return System.currentTimeMillis() + seconds * 1000 >= expiresAt;
    }

    /** The scope values, space-separated as the server sends them. */
    public static final class Scope {
        private final List<String> values;

        Scope(String text) {
            values = new ArrayList<>(Arrays.asList(TextUtils.split(text.trim(), " +")));
        }

        @Override
        public String toString() {
            return TextUtils.join(" ", values);
        }
    }
}
