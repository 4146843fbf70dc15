// Stand-in for the sign-in SDK's authenticator client (org.forgerock.android.auth, not served by any registry):
// written from its callers in com/ralritia/library/authlib. Mechanisms come from QR-code URIs and are kept in private
// preferences:
//   otpauth://totp|hotp/<issuer>:<account>?secret=...   (kept; no server involved)
//   pushauth://push/<issuer>:<account>?secret=<base64url>&challenge=<base64url>&messageId=..&registration=<url>&authentication=<url>
// A push mechanism is registered at the registration URL with {mechanismUid, deviceId, messageId, response: HMAC-SHA256
// of the challenge under the secret}. A push message (data "messageId" and "message", a JWT signed HS256 with the
// mechanism's secret, claims mechanismUid, challenge, pushType, exp) becomes a PushNotification.
package org.forgerock.android.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import org.forgerock.android.auth.exception.AuthenticatorException;
import org.forgerock.android.auth.exception.InvalidNotificationException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class FRAClient {
    private final Context context;
    private final SharedPreferences mechanisms;

    private FRAClient(Context context) {
        this.context = context;
        this.mechanisms = context.getSharedPreferences("FRAClient", Context.MODE_PRIVATE);
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<Account> getAllAccounts() {
        Map<String, Account> accounts = new LinkedHashMap<>();
        for (Mechanism m : stored()) {
            String id = m.issuer + "-" + m.accountName;
            Account account = accounts.get(id);
            if (account == null) accounts.put(id, account = new Account(id));
            account.getMechanisms().add(m);
        }
        return new ArrayList<>(accounts.values());
    }

    public boolean removeMechanism(Mechanism mechanism) {
        return mechanisms.edit().remove(mechanism.getAccountId()).commit();
    }

    public void createMechanismFromUri(String uri, FRAListener<Mechanism> listener) {
        FRAuth.worker.execute(() -> {
            Mechanism mechanism;
            try {
                mechanism = create(Uri.parse(uri));
            } catch (Exception e) {
                listener.onException(e);
                return;
            }
            listener.onSuccess(mechanism);
        });
    }

    private Mechanism create(Uri uri) throws Exception {
        String type = uri.getHost();
        String label = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/", "");
        int colon = label.indexOf(':');
        String issuer = colon >= 0 ? label.substring(0, colon) : uri.getQueryParameter("issuer");
        String accountName = colon >= 0 ? label.substring(colon + 1) : label;
        String secret = uri.getQueryParameter("secret");
        boolean push = "pushauth".equals(uri.getScheme()) && "push".equals(type);
        boolean otp = "otpauth".equals(uri.getScheme()) && ("totp".equals(type) || "hotp".equals(type));
        if ((!push && !otp) || issuer == null || accountName.isEmpty() || secret == null) {
            throw new AuthenticatorException("Not a mechanism URI: " + uri);
        }
        Mechanism mechanism = new Mechanism(UUID.randomUUID().toString(), issuer, accountName, type, secret,
                uri.getQueryParameter("authentication"));
        if (mechanisms.contains(mechanism.getAccountId())) {
            throw new AuthenticatorException("Mechanism already registered: " + mechanism.getAccountId());
        }
        if (push) {
            JSONObject body = new JSONObject().put("mechanismUid", mechanism.uid)
                    .put("deviceId", DeviceIdentifier.builder().context(context).build().getIdentifier())
                    .put("messageId", uri.getQueryParameter("messageId"))
                    .put("response", respond(secret, uri.getQueryParameter("challenge")));
            okhttp3.Request request = new okhttp3.Request.Builder().url(uri.getQueryParameter("registration"))
                    .post(RequestBody.create(body.toString().getBytes(StandardCharsets.UTF_8), MediaType.parse("application/json")))
                    .build();
            try (Response response = FRAuth.send(request, null)) {
                if (!response.isSuccessful()) throw new AuthenticatorException("Registration refused: HTTP " + response.code());
            }
        }
        mechanisms.edit().putString(mechanism.getAccountId(), new Gson().toJson(mechanism)).commit();
        return mechanism;
    }

    /** The mechanism's push message, or null for a message that isn't one (no messageId or message). */
    public PushNotification handleMessage(RemoteMessage message) throws InvalidNotificationException {
        String messageId = message.getData().get("messageId");
        String jwt = message.getData().get("message");
        if (messageId == null || jwt == null) return null;
        try {
            SignedJWT signed = SignedJWT.parse(jwt);
            JWTClaimsSet claims = signed.getJWTClaimsSet();
            String uid = claims.getStringClaim("mechanismUid");
            Mechanism mechanism = null;
            for (Mechanism m : stored()) {
                if (m.uid.equals(uid)) mechanism = m;
            }
            if (mechanism == null) throw new InvalidNotificationException("No mechanism " + uid);
            if (!signed.verify(new MACVerifier(decode(mechanism.secret)))) {
                throw new InvalidNotificationException("Bad signature");
            }
            Date expires = claims.getExpirationTime();
            if (expires != null && expires.before(new Date())) throw new InvalidNotificationException("Expired");
            PushType type = "challenge".equalsIgnoreCase(claims.getStringClaim("pushType")) ? PushType.CHALLENGE : PushType.DEFAULT;
            return new PushNotification(mechanism, messageId, claims.getStringClaim("challenge"), type);
        } catch (InvalidNotificationException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidNotificationException("Unreadable push message", e);
        }
    }

    private List<Mechanism> stored() {
        List<Mechanism> out = new ArrayList<>();
        for (Object record : mechanisms.getAll().values()) out.add(new Gson().fromJson((String) record, Mechanism.class));
        return out;
    }

    /** base64 of HMAC-SHA256(challenge) under the secret, both base64url. */
    static String respond(String secret, String challenge) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(decode(secret), "HmacSHA256"));
        return Base64.encodeToString(mac.doFinal(decode(challenge == null ? "" : challenge)), Base64.NO_WRAP);
    }

    private static byte[] decode(String base64url) {
        return Base64.decode(base64url, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static final class Builder {
        private Context context;

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        public FRAClient start() throws AuthenticatorException {
            if (context == null) throw new AuthenticatorException("A context is required");
            return new FRAClient(context.getApplicationContext());
        }
    }
}
