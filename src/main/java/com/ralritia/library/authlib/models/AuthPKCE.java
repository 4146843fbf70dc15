/*
 * Holds the four values of a PKCE exchange, the state, code challenge, challenge method and code
 * verifier, as mutable strings and exports them to the React Native bridge. toWritableMap writes
 * each one under a key equal to its field name.
 */
package com.ralritia.library.authlib.models;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public class AuthPKCE {
    private String state;
    private String codeChallenge;
    private String codeChallengeMethod;
    private String codeVerifier;

    /**
     * Arguments are stored as given with no checks, so nulls are exported as null entries.
     */
    public AuthPKCE(String state, String codeChallenge, String codeChallengeMethod, String codeVerifier) {
        this.state = state;
        this.codeChallenge = codeChallenge;
        this.codeChallengeMethod = codeChallengeMethod;
        this.codeVerifier = codeVerifier;
    }

    public String getCodeChallenge() {
        return codeChallenge;
    }

    public String getCodeChallengeMethod() {
        return codeChallengeMethod;
    }

    public String getCodeVerifier() {
        return codeVerifier;
    }

    public String getState() {
        return state;
    }

    public void setCodeChallenge(String codeChallenge) {
        this.codeChallenge = codeChallenge;
    }

    public void setCodeChallengeMethod(String codeChallengeMethod) {
        this.codeChallengeMethod = codeChallengeMethod;
    }

    public void setCodeVerifier(String codeVerifier) {
        this.codeVerifier = codeVerifier;
    }

    public void setState(String state) {
        this.state = state;
    }

    public WritableMap toWritableMap() {
        WritableMap res = Arguments.createMap();
        res.putString("state", state);
        res.putString("codeChallenge", codeChallenge);
        res.putString("codeChallengeMethod", codeChallengeMethod);
        // The verifier goes into the exported map alongside the challenge, so the JS side receives
        // both.
        res.putString("codeVerifier", codeVerifier);
        return res;
    }
}
