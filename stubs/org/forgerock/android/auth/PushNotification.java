// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. A sign-in request pushed to a push mechanism. accept() and deny() answer it at the
// mechanism's authentication endpoint: {messageId, mechanismUid, response: HMAC-SHA256 of the challenge under the
// mechanism's secret, deny}.
package org.forgerock.android.auth;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class PushNotification {
    private final Mechanism mechanism;
    private final String messageId;
    private final String challenge;
    private final PushType pushType;

    PushNotification(Mechanism mechanism, String messageId, String challenge, PushType pushType) {
        this.mechanism = mechanism;
        this.messageId = messageId;
        this.challenge = challenge;
        this.pushType = pushType;
    }

    public PushType getPushType() {
        return pushType;
    }

    public void accept(FRAListener<Void> listener) {
        answer(false, listener);
    }

    public void deny(FRAListener<Void> listener) {
        answer(true, listener);
    }

    private void answer(boolean deny, FRAListener<Void> listener) {
        FRAuth.worker.execute(() -> {
            try {
                JSONObject body = new JSONObject().put("messageId", messageId).put("mechanismUid", mechanism.uid)
                        .put("response", FRAClient.respond(mechanism.secret, challenge)).put("deny", deny);
                okhttp3.Request request = new okhttp3.Request.Builder().url(mechanism.authenticationEndpoint)
                        .post(RequestBody.create(body.toString().getBytes(StandardCharsets.UTF_8), MediaType.parse("application/json")))
                        .build();
                try (Response response = FRAuth.send(request, null)) {
                    if (!response.isSuccessful()) throw FRAuth.error(response, response.body().string());
                }
            } catch (Exception e) {
                listener.onException(e);
                return;
            }
            listener.onSuccess(null);
        });
    }
}
