// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. A step of a journey that asks for input: its callbacks hold the server's callback
// JSON as content, and next() posts the contents back with the authId.
package org.forgerock.android.auth;

import android.content.Context;

import org.forgerock.android.auth.callback.Callback;
import org.forgerock.android.auth.callback.DeviceBindingCallback;
import org.forgerock.android.auth.callback.DeviceSigningVerifierCallback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Node {
    private final String authId;
    // The journey (tree) this node belongs to.
    private final String authServiceId;
    private final String stage;
    private final String header;
    private final String description;
    private final List<Callback> callbacks = new ArrayList<>();

    Node(JSONObject reply, String tree) throws JSONException {
        authId = reply.getString("authId");
        authServiceId = tree;
        stage = reply.optString("stage", null);
        header = reply.optString("header", null);
        description = reply.optString("description", null);
        JSONArray list = reply.optJSONArray("callbacks");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject callback = list.getJSONObject(i);
            String type = callback.optString("type");
            String content = callback.toString();
            // Only the two device callback types get their own classes here, and every other type
            // becomes a plain Callback that holds its JSON, whereas the SDK builds a typed
            // callback, such as a name, password or choice callback, for each type it knows.
            if ("DeviceBindingCallback".equals(type)) {
                callbacks.add(new DeviceBindingCallback(content));
            } else if ("DeviceSigningVerifierCallback".equals(type)) {
                callbacks.add(new DeviceSigningVerifierCallback(content));
            } else {
                callbacks.add(new Callback(content));
            }
        }
    }

    public String getAuthId() {
        return authId;
    }

    public String getStage() {
        return stage;
    }

    public String getHeader() {
        return header;
    }

    public String getDescription() {
        return description;
    }

    public List<Callback> getCallbacks() {
        return callbacks;
    }

    public void next(Context context, NodeListener<FRSession> listener) {
        JSONObject body = new JSONObject();
        try {
            JSONArray list = new JSONArray();
            for (Callback callback : callbacks) list.put(new JSONObject(callback.getContent()));
            body.put("authId", authId).put("callbacks", list);
        } catch (JSONException e) {
            throw new IllegalStateException("a callback holds no JSON: " + e.getMessage(), e);
        }
        FRSession.step(authServiceId, false, body, listener);
    }
}
