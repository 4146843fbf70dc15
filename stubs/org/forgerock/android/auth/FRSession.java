// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. A journey (tree) on the server: each step posts to the authenticate endpoint; the
// reply is either a node that asks for more (authId and callbacks) or the end of the journey (tokenId), which
// starts a new session.
package org.forgerock.android.auth;

import android.content.Context;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class FRSession {
    private static final String TAG = "FRSession";
    private static final MediaType JSON = MediaType.parse("application/json");

    private final SSOToken sessionToken;

    private FRSession(SSOToken sessionToken) {
        this.sessionToken = sessionToken;
    }

    public SSOToken getSessionToken() {
        return sessionToken;
    }

    public static void authenticate(Context context, String tree, NodeListener<FRSession> listener) {
        step(tree, true, new JSONObject(), listener);
    }

    /** Posts one step of the journey named tree and hands the reply to the listener, off the caller's thread. */
    static void step(String tree, boolean start, JSONObject body, NodeListener<FRSession> listener) {
        FRAuth.worker.execute(() -> {
            Object outcome;
            try {
                HttpUrl.Builder url = HttpUrl.get(FRAuth.url(FRAuth.options().urlPath.authenticate)).newBuilder();
                if (start) url.addQueryParameter("authIndexType", "service").addQueryParameter("authIndexValue", tree);
                Action action = new Action(start ? Action.START_AUTHENTICATE : Action.AUTHENTICATE,
                        new JSONObject().put("tree", tree));
                okhttp3.Request request = new okhttp3.Request.Builder().url(url.build())
                        .post(RequestBody.create(body.toString().getBytes(StandardCharsets.UTF_8), JSON)).build();
                try (Response response = FRAuth.send(request, action)) {
                    String text = response.body().string();
                    if (!response.isSuccessful()) throw FRAuth.error(response, text);
                    JSONObject reply = new JSONObject(text);
                    if (reply.has("tokenId")) {
                        SSOToken token = new SSOToken(reply.getString("tokenId"));
                        Store store = FRAuth.options().store;
                        // A new session: the tokens of an earlier one don't belong to it.
                        store.oidcStorage.delete();
                        store.ssoTokenStorage.save(token);
                        outcome = new FRSession(token);
                    } else {
                        outcome = new Node(reply, tree);
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, e, "journey " + tree + " failed");
                listener.onException(e);
                return;
            }
            if (outcome instanceof Node) {
                listener.onCallbackReceived((Node) outcome);
            } else {
                listener.onSuccess((FRSession) outcome);
            }
        });
    }
}
