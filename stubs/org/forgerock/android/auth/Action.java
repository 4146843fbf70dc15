// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. What a request is for (its type) and what it is about (its payload, e.g. the tree).
package org.forgerock.android.auth;

import org.json.JSONObject;

public final class Action {
    public static final String START_AUTHENTICATE = "START_AUTHENTICATE";
    public static final String AUTHENTICATE = "AUTHENTICATE";
    public static final String AUTHORIZE = "AUTHORIZE";
    public static final String EXCHANGE_TOKEN = "EXCHANGE_TOKEN";
    public static final String REFRESH_TOKEN = "REFRESH_TOKEN";
    public static final String REVOKE_TOKEN = "REVOKE_TOKEN";
    public static final String END_SESSION = "END_SESSION";
    public static final String LOGOUT = "LOGOUT";

    private final String type;
    private final JSONObject payload;

    public Action(String type) {
        this(type, new JSONObject());
    }

    public Action(String type, JSONObject payload) {
        this.type = type;
        this.payload = payload;
    }

    public String getType() {
        return type;
    }

    public JSONObject getPayload() {
        return payload;
    }
}
