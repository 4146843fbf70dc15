/*
 * Copies an SDK AccessToken into a plain object and exports it to the React Native bridge as a
 * WritableMap. toAuthAccessToken is the only way to build one: it turns the expiration Date into a
 * UTC ISO-8601 string and the scope into text. toWritableMap then sends every field across under
 * fixed keys. prevTokenId starts empty and changes only through its setter.
 */
package com.ralritia.library.authlib.models;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.forgerock.android.auth.AccessToken;

public class AuthAccessToken {
    private String accessToken;
    private String tokenType;
    private String scope;
    private String refreshToken;
    private String idToken;
    private String expiration;
    private long expiresIn;

    /**
     * Exported as "tokenId"; stays an empty string unless setPrevTokenId is called.
     */
    private String prevTokenId = "";

    private AuthAccessToken(
        String accessToken,
        String tokenType,
        String scope,
        String refreshToken,
        String idToken,
        String expiration,
        long expiresIn
    ) {
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.scope = scope;
        this.refreshToken = refreshToken;
        this.idToken = idToken;
        this.expiration = expiration;
        this.expiresIn = expiresIn;
    }

    public static AuthAccessToken toAuthAccessToken(AccessToken token) {
        // A null token, or one with no expiration, yields null rather than an object, so callers
        // must check the result.
        if (token == null) {
            return null;
        }
        Date expiration = token.getExpiration();
        if (expiration == null) {
            return null;
        }
        // Formats the instant at UTC offset with ISO_DATE_TIME, so the string carries a date, a
        // time and the offset Z.
        String expirationString = expiration
            .toInstant()
            .atOffset(ZoneOffset.UTC)
            .format(DateTimeFormatter.ISO_DATE_TIME);
        AccessToken.Scope scope = token.getScope();
        // A missing scope becomes an empty string instead of null.
        String scopeString = scope != null ? scope.toString() : "";
        return new AuthAccessToken(
            token.getValue(),
            token.getTokenType(),
            scopeString,
            token.getRefreshToken(),
            token.getIdToken(),
            expirationString,
            token.getExpiresIn()
        );
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpiration() {
        return expiration;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getPrevTokenId() {
        return prevTokenId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    /**
     * Updates only expiresIn; the expiration string is left as it was, so both must be set to keep
     * them in step.
     */
    public void setExpirationIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public void setPrevTokenId(String prevTokenId) {
        this.prevTokenId = prevTokenId;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public WritableMap toWritableMap() {
        WritableMap res = Arguments.createMap();
        res.putString("accessToken", accessToken);
        res.putString("tokenType", tokenType);
        res.putString("scope", scope);
        res.putString("refreshToken", refreshToken);
        res.putString("idToken", idToken);
        res.putString("expiration", expiration);
        // WritableMap has no long setter, so the value is widened to a double; whole numbers up to
        // 2^53 survive exactly.
        res.putDouble("expiresIn", expiresIn);
        // The JS side sees prevTokenId under the key "tokenId".
        res.putString("tokenId", prevTokenId);
        return res;
    }
}
