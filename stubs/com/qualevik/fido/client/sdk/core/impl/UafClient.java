/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): the client core behind both
 * Fido (IXUAF) and FidoSdkFactory (IFidoSdk), so the two meet one initialisation. It answers UAF 1.x
 * request messages (JSON) with response messages whose UAFV1TLV assertions it signs with an EC P-256
 * key made at registration. Keys are kept per app id in the app's private SharedPreferences (the
 * real SDK keeps them in the Android KeyStore, which does not run on a JVM). The user is verified on
 * the capture screen (CaptureActivity) with the platform BiometricPrompt; support, enrolment and a
 * key's validity come from Android's fingerprint state: each key records the fingerprints enrolled
 * at registration, and a change of them invalidates it, as Android does with keys bound to the
 * enrolment. It holds no licence and checks none; its health check looks for root.
 */
package com.qualevik.fido.client.sdk.core.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.Fingerprint;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;

import com.qualevik.fido.client.sdk.AuthenticationEventListener;
import com.qualevik.fido.client.sdk.IXUAF;
import com.qualevik.fido.client.sdk.IXUAFCommService;
import com.qualevik.fido.client.sdk.IXUAFDeregisterEventListener;
import com.qualevik.fido.client.sdk.IXUAFInitialiseListener;
import com.qualevik.fido.client.sdk.IXUAFRegisterEventListener;
import com.qualevik.fido.client.sdk.core.AuthenticationCallback;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.ErrorFactory;
import com.qualevik.fido.client.sdk.core.IChooseAuthenticatorCallback;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.INotifyUafResultCallback;
import com.qualevik.fido.client.sdk.core.IServerDataAuthenticateCallback;
import com.qualevik.fido.client.sdk.core.IUafCancellableClientOperation;
import com.qualevik.fido.client.sdk.core.IUafClientOperation;
import com.qualevik.fido.client.sdk.core.IUafDeregistrationCallback;
import com.qualevik.fido.client.sdk.core.IUafRegistrationExCallback;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.state.Key;
import com.qualevik.fido.client.sdk.state.Keys;
import com.qualevik.fido.client.sdk.ui.CaptureActivity;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;
import com.qualevik.sdk.crypto.log.LogUtils;
import com.qualevik.sdk.device.IXABiometricFactor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import static com.qualevik.sdk.authenticator.Authenticator.Factor.FINGERPRINT;
import static com.qualevik.sdk.authenticator.Authenticator.Type.STANDARD;

public final class UafClient implements IXUAF, IFidoSdk {
    /** The one authenticator: the fingerprint authenticator the app's FP_AAID names. */
    public static final String AAID = "D409#0102";
    /**
     * The client's lockout is only this fixed 30-second window, held in memory, so it ends with
     * the process. Android keeps a fingerprint lockout in the system, where it outlasts a restart
     * of the app.
     */
    private static final long LOCKOUT_MILLIS = 30000;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static UafClient instance;

    private final Context context;
    private final SharedPreferences store;
    private final Bundle status = new Bundle();
    private boolean initialised;
    private Bundle params = new Bundle();
    private CaptureFragmentFactory captureFragmentFactory;
    private IXUAFCommService commService;
    private String pendingAppId;
    private JSONObject pendingKey;
    private long lockedUntil;
    private Capture capture;

    private UafClient(Context context) {
        this.context = context;
        store = context.getSharedPreferences("com.qualevik.fido.keys", Context.MODE_PRIVATE);
    }

    public static synchronized UafClient getInstance(Context context) {
        if (instance == null) {
            instance = new UafClient(context.getApplicationContext());
        }
        return instance;
    }

    /** The capture waiting for the capture screen, now shown by that activity; null if none. */
    public static Capture attach(CaptureActivity activity) {
        Capture pending = instance == null ? null : instance.capture;
        if (pending != null) {
            pending.activity = activity;
        }
        return pending;
    }

    /** Whether the app asked for its capture screen to be kept out of screenshots. */
    public static boolean isScreenCaptureDisabled() {
        return instance != null && "false".equals(instance.params.getString("com.qualevik.sdk.screencapture.enabled"));
    }

    @Override
    public boolean isInitialised() {
        return initialised;
    }

    @Override
    public void initWithService(Bundle params, CaptureFragmentFactory captureFragmentFactory, IXUAFCommService commService,
                                IXUAFInitialiseListener listener) {
        this.params = new Bundle(params);
        this.captureFragmentFactory = captureFragmentFactory;
        this.commService = commService;
        LogUtils.INSTANCE.setLoggingEnabled("true".equals(params.getString("com.qualevik.sdk.log")));
        initialised = true;
        List<Error> warnings = new ArrayList<>();
        if ("true".equals(params.getString("com.qualevik.sdk.healthCheck"))) {
            boolean rooted = isRooted();
            status.putString("device", rooted ? "NotPassed" : "Passed");
            if (rooted) {
                warnings.add(new Error(ErrorFactory.DEVICE_ROOTED_CODE, "The device is rooted"));
            }
        }
        if (warnings.isEmpty()) {
            listener.onInitialiseComplete();
        } else {
            listener.onInitialiseWarnings(warnings);
        }
    }

    @Override
    public Keys getKeys(String appId) throws Exception {
        requireInitialised();
        JSONArray stored = keysOf(appId);
        String enrolment = enrolment();
        Keys keys = new Keys();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject key = stored.getJSONObject(i);
            if (!enrolment.equals(key.optString("fingerprints"))) {
                // Android invalidates keys bound to fingerprints for good once the enrolment changes.
                key.put("valid", false);
            }
            keys.add(new Key(key.getString("aaid"), key.getString("keyID"), key.getBoolean("valid")));
        }
        save(appId, stored);
        return keys;
    }

    @Override
    public Bundle getStatus() {
        return new Bundle(status);
    }

    @Override
    public LockStatus getLockStatus(String aaid) {
        return AAID.equals(aaid) && SystemClock.elapsedRealtime() < lockedUntil ? LockStatus.Locked : LockStatus.Unlocked;
    }

    @Override
    public void registerWithUsername(String username, final IXUAFRegisterEventListener listener) {
        if (!initialised) {
            listener.onRegistrationFailed(notInitialised());
            return;
        }
        commService.serviceRequestRegistration(username, new IXUAFCommService.ServiceCallback() {
            @Override
            public void onServiceSuccess(String uafRequest) {
                register(uafRequest, new RegistrationCallback() {
                    @Override
                    public void onUafRegistrationComplete(final String uafResponse) {
                        commService.serviceRegister(uafResponse, new IXUAFCommService.ServiceCallback() {
                            @Override
                            public void onServiceSuccess(String uafMessage) {
                                notifyUafResult(context, uafResponse, (short) 1200);
                                listener.onRegistrationComplete();
                            }

                            @Override
                            public void onServiceFailure(int code, String message) {
                                notifyUafResult(context, uafResponse, (short) 1500);
                                listener.onRegistrationFailed(new Error(code, message));
                            }
                        });
                    }

                    @Override
                    public void onUafRegistrationFailed(Error error) {
                        listener.onRegistrationFailed(error);
                    }
                });
            }

            @Override
            public void onServiceFailure(int code, String message) {
                listener.onRegistrationFailed(new Error(code, message));
            }
        });
    }

    @Override
    public void authenticate(String username, final AuthenticationEventListener listener) {
        if (!initialised) {
            listener.onAuthenticationFailed(notInitialised());
            return;
        }
        commService.serviceRequestAuthentication(username, new IXUAFCommService.ServiceCallback() {
            @Override
            public void onServiceSuccess(String uafRequest) {
                authenticate(uafRequest, new AuthenticationCallback() {
                    @Override
                    public void chooseAuthenticator(Authenticator[][] authenticators, IChooseAuthenticatorCallback callback) {
                    }

                    @Override
                    public void onUafAuthenticationComplete(String uafResponse) {
                        commService.serviceAuthenticate(uafResponse, new IXUAFCommService.ServiceCallback() {
                            @Override
                            public void onServiceSuccess(String uafMessage) {
                                listener.onAuthenticationComplete();
                            }

                            @Override
                            public void onServiceFailure(int code, String message) {
                                listener.onAuthenticationFailed(new Error(code, message));
                            }
                        });
                    }

                    @Override
                    public void onUafAuthenticationFailed(Error error) {
                        listener.onAuthenticationFailed(error);
                    }
                });
            }

            @Override
            public void onServiceFailure(int code, String message) {
                listener.onAuthenticationFailed(new Error(code, message));
            }
        });
    }

    @Override
    public void deregister(String username, final IXUAFDeregisterEventListener listener) {
        if (!initialised) {
            listener.onDeregistrationFailed(ErrorFactory.SDK_NOT_INITIALISED_CODE, notInitialised().getMessage());
            return;
        }
        commService.serviceRequestDeregistration(username, new IXUAFCommService.ServiceCallback() {
            @Override
            public void onServiceSuccess(String uafRequest) {
                deregister(context, uafRequest, new IUafDeregistrationCallback() {
                    @Override
                    public void onUafDeregistrationComplete() {
                        listener.onDeregistrationComplete();
                    }

                    @Override
                    public void onUafDeregistrationFailed(int code, String message) {
                        listener.onDeregistrationFailed(code, message);
                    }
                });
            }

            @Override
            public void onServiceFailure(int code, String message) {
                listener.onDeregistrationFailed(code, message);
            }
        });
    }

    @Override
    public void reset(String appId, IXUAFDeregisterEventListener listener) {
        store.edit().remove(appId).apply();
        listener.onDeregistrationComplete();
    }

    @Override
    public void setAuthenticatorChoiceUI(AuthenticatorChoiceUI choiceUI) {
        // One authenticator: there is never a choice to show.
    }

    @Override
    public IUafClientOperation register(Context context, String uafRequest, IUafRegistrationExCallback callback) {
        requireInitialised();
        return register(uafRequest, callback);
    }

    private IUafClientOperation register(String uafRequest, final IUafRegistrationExCallback callback) {
        final JSONObject request;
        try {
            request = parse(uafRequest, "Reg");
            if (!accepts(request, null)) {
                throw new UafException(ErrorFactory.NO_SUITABLE_AUTHENTICATOR_CODE, "The policy accepts no " + AAID);
            }
        } catch (UafException e) {
            callback.onUafRegistrationFailed(new Error(e.code, e.getMessage()));
            return null;
        }
        return capture(captureFragmentFactory.getRegistrationFragment(FINGERPRINT, STANDARD), new Outcome() {
            @Override
            void succeeded() {
                try {
                    callback.onUafRegistrationComplete(registrationResponse(request));
                } catch (Exception e) {
                    callback.onUafRegistrationFailed(new Error(ErrorFactory.UNEXPECTED_ERROR_CODE, e.toString()));
                }
            }

            @Override
            void failed(Error error) {
                callback.onUafRegistrationFailed(error);
            }

            @Override
            void attemptFailed() {
                callback.onAuthenticationAttemptFailed(new Authenticator(AAID), new Bundle());
            }
        });
    }

    @Override
    public IUafClientOperation authenticate(Context context, String uafRequest, AuthenticatorFilter filter,
                                            AuthenticationCallback callback) {
        requireInitialised();
        return authenticate(uafRequest, callback);
    }

    private IUafClientOperation authenticate(String uafRequest, final AuthenticationCallback callback) {
        final JSONObject request;
        final JSONObject key;
        try {
            request = parse(uafRequest, "Auth");
            key = registeredKey(request);
        } catch (UafException e) {
            callback.onUafAuthenticationFailed(new Error(e.code, e.getMessage()));
            return null;
        } catch (JSONException e) {
            callback.onUafAuthenticationFailed(new Error(ErrorFactory.UNEXPECTED_ERROR_CODE, e.toString()));
            return null;
        }
        return capture(captureFragmentFactory.getAuthenticationFragment(FINGERPRINT, STANDARD), new Outcome() {
            @Override
            void succeeded() {
                try {
                    callback.onUafAuthenticationComplete(authenticationResponse(request, key));
                } catch (Exception e) {
                    callback.onUafAuthenticationFailed(new Error(ErrorFactory.UNEXPECTED_ERROR_CODE, e.toString()));
                }
            }

            @Override
            void failed(Error error) {
                callback.onUafAuthenticationFailed(error);
            }

            @Override
            void attemptFailed() {
                callback.onAuthenticationAttemptFailed(new Authenticator(AAID), new Bundle());
            }
        });
    }

    /** Deletes the keys the request names: an empty aaid names every authenticator, an empty keyID every key. */
    @Override
    public IUafClientOperation deregister(Context context, String uafRequest, IUafDeregistrationCallback callback) {
        requireInitialised();
        try {
            JSONObject request = parse(uafRequest, "Dereg");
            String appId = request.getJSONObject("header").optString("appID");
            JSONArray named = request.getJSONArray("authenticators");
            JSONArray stored = keysOf(appId);
            JSONArray kept = new JSONArray();
            for (int i = 0; i < stored.length(); i++) {
                JSONObject key = stored.getJSONObject(i);
                boolean removed = false;
                for (int j = 0; j < named.length(); j++) {
                    String aaid = named.getJSONObject(j).optString("aaid");
                    String keyId = named.getJSONObject(j).optString("keyID");
                    removed |= (aaid.isEmpty() || aaid.equals(key.getString("aaid")))
                            && (keyId.isEmpty() || keyId.equals(key.getString("keyID")));
                }
                if (!removed) {
                    kept.put(key);
                }
            }
            save(appId, kept);
        } catch (UafException e) {
            callback.onUafDeregistrationFailed(e.code, e.getMessage());
            return null;
        } catch (JSONException e) {
            callback.onUafDeregistrationFailed(ErrorFactory.PROTOCOL_ERROR_CODE, e.getMessage());
            return null;
        }
        callback.onUafDeregistrationComplete();
        return null;
    }

    @Override
    public void notifyUafResult(Context context, String uafMessage, short resultCode) {
        if (pendingKey != null && resultCode == 1200) {
            save(pendingAppId, keysOf(pendingAppId).put(pendingKey));
        }
        pendingKey = null;
    }

    /** The stand-in's keys don't expire, so the callback has no warnings to give. */
    @Override
    public void notifyUafResult(Context context, String uafMessage, short resultCode, INotifyUafResultCallback callback) {
        notifyUafResult(context, uafMessage, resultCode);
    }

    @Override
    public void reset(Context context, IUafDeregistrationCallback callback) {
        store.edit().clear().apply();
        callback.onUafDeregistrationComplete();
    }

    /** BiometricPrompt's error code as the client's error code. */
    public static int errorOf(int biometricError) {
        switch (biometricError) {
            case BiometricPrompt.BIOMETRIC_ERROR_CANCELED:
            case BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED:
                return ErrorFactory.USER_CANCELLED_CODE;
            case BiometricPrompt.BIOMETRIC_ERROR_TIMEOUT:
                return ErrorFactory.USER_NOT_RESPONSIVE_CODE;
            case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT:
            // A permanent lockout maps to the same code as a timed one, so Capture.fail sets the
            // same 30-second window for it. Android lifts a permanent lockout only after the user
            // unlocks with the device PIN, pattern or password.
            case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT:
                return ErrorFactory.USER_LOCKOUT_CODE;
            case BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS:
                return ErrorFactory.USER_NOT_ENROLLED_CODE;
            default:
                return ErrorFactory.UNEXPECTED_ERROR_CODE;
        }
    }

    private Capture capture(Class<?> screen, Outcome outcome) {
        Capture next = new Capture(screen, outcome);
        if (screen == null) {
            next.fail(ErrorFactory.NO_SUITABLE_AUTHENTICATOR_CODE, "No capture screen for the fingerprint");
        } else if (!IXABiometricFactor.isEnrolled(context)) {
            next.fail(ErrorFactory.USER_NOT_ENROLLED_CODE, "No fingerprint is enrolled");
        } else {
            if (capture != null) {
                capture.cancelAuthenticationUI();
            }
            capture = next;
            context.startActivity(new Intent(context, CaptureActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return next;
    }

    private String registrationResponse(JSONObject request) throws Exception {
        String appId = request.getJSONObject("header").optString("appID");
        String fcParams = finalChallengeParams(request);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair pair = generator.generateKeyPair();
        byte[] keyId = new byte[32];
        RANDOM.nextBytes(keyId);
        byte[] krd = tlv(0x3E03, tlv(0x2E0B, AAID.getBytes(StandardCharsets.US_ASCII)),
                tlv(0x2E0E, le(1, 2), le(1, 1), le(2, 2), le(0x101, 2)),
                tlv(0x2E0A, sha256(fcParams)), tlv(0x2E09, keyId), tlv(0x2E0D, le(0, 4), le(1, 4)),
                tlv(0x2E0C, pair.getPublic().getEncoded()));
        byte[] assertion = tlv(0x3E01, krd, tlv(0x3E08, tlv(0x2E06, sign(pair.getPrivate(), krd))));
        pendingAppId = appId;
        pendingKey = new JSONObject().put("aaid", AAID).put("keyID", base64Url(keyId)).put("valid", true)
                .put("fingerprints", enrolment()).put("counter", 0).put("privateKey", base64Url(pair.getPrivate().getEncoded()));
        return response(request, fcParams, assertion);
    }

    private String authenticationResponse(JSONObject request, JSONObject key) throws Exception {
        String appId = request.getJSONObject("header").optString("appID");
        String fcParams = finalChallengeParams(request);
        int counter = key.getInt("counter") + 1;
        JSONArray stored = keysOf(appId);
        for (int i = 0; i < stored.length(); i++) {
            if (stored.getJSONObject(i).getString("keyID").equals(key.getString("keyID"))) {
                stored.getJSONObject(i).put("counter", counter);
            }
        }
        save(appId, stored);
        byte[] nonce = new byte[8];
        RANDOM.nextBytes(nonce);
        byte[] signedData = tlv(0x3E04, tlv(0x2E0B, AAID.getBytes(StandardCharsets.US_ASCII)),
                tlv(0x2E0E, le(1, 2), le(1, 1), le(2, 2)), tlv(0x2E0F, nonce), tlv(0x2E0A, sha256(fcParams)),
                tlv(0x2E10), tlv(0x2E09, Base64.decode(key.getString("keyID"), Base64.URL_SAFE)), tlv(0x2E0D, le(counter, 4)));
        PrivateKey privateKey = KeyFactory.getInstance("EC").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(key.getString("privateKey"), Base64.URL_SAFE)));
        return response(request, fcParams, tlv(0x3E02, signedData, tlv(0x2E06, sign(privateKey, signedData))));
    }

    private String response(JSONObject request, String fcParams, byte[] assertion) throws JSONException {
        JSONObject assertionObject = new JSONObject().put("assertionScheme", "UAFV1TLV").put("assertion", base64Url(assertion));
        return new JSONArray().put(new JSONObject().put("header", request.getJSONObject("header"))
                .put("fcParams", fcParams).put("assertions", new JSONArray().put(assertionObject))).toString();
    }

    private String finalChallengeParams(JSONObject request) throws JSONException {
        JSONObject params = new JSONObject().put("appID", request.getJSONObject("header").optString("appID"))
                .put("challenge", request.getString("challenge")).put("facetID", context.getPackageName())
                .put("channelBinding", new JSONObject());
        return base64Url(params.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The registered key the request's policy accepts. */
    private JSONObject registeredKey(JSONObject request) throws UafException, JSONException {
        JSONArray stored = keysOf(request.getJSONObject("header").optString("appID"));
        for (int i = 0; i < stored.length(); i++) {
            JSONObject key = stored.getJSONObject(i);
            if (accepts(request, key.getString("keyID"))) {
                if (!key.getBoolean("valid") || !enrolment().equals(key.optString("fingerprints"))) {
                    throw new UafException(ErrorFactory.KEY_DISAPPEARED_PERMANENTLY_CODE, "The key is no longer valid");
                }
                if (SystemClock.elapsedRealtime() < lockedUntil) {
                    throw new UafException(ErrorFactory.USER_LOCKOUT_CODE, "The fingerprint sensor is locked");
                }
                return key;
            }
        }
        throw new UafException(ErrorFactory.NO_SUITABLE_AUTHENTICATOR_CODE, "No registered key the policy accepts");
    }

    /**
     * Whether the policy's accepted list takes this authenticator (and key, when given): one of its
     * sets whose every criteria names it or leaves the field out. No policy accepts all.
     */
    private static boolean accepts(JSONObject request, String keyId) {
        JSONObject policy = request.optJSONObject("policy");
        JSONArray accepted = policy == null ? null : policy.optJSONArray("accepted");
        if (accepted == null) {
            return true;
        }
        for (int i = 0; i < accepted.length(); i++) {
            JSONArray set = accepted.optJSONArray(i);
            boolean all = set != null;
            for (int j = 0; set != null && j < set.length(); j++) {
                JSONObject criteria = set.optJSONObject(j);
                all &= criteria != null && names(criteria.optJSONArray("aaid"), AAID)
                        && (keyId == null || names(criteria.optJSONArray("keyIDs"), keyId));
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static boolean names(JSONArray values, String value) {
        if (values == null) {
            return true;
        }
        for (int i = 0; i < values.length(); i++) {
            if (value.equals(values.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** The message's request for this operation in UAF version 1. */
    private static JSONObject parse(String message, String op) throws UafException {
        try {
            JSONArray requests = new JSONArray(message);
            for (int i = 0; i < requests.length(); i++) {
                JSONObject request = requests.getJSONObject(i);
                JSONObject header = request.getJSONObject("header");
                if (header.getJSONObject("upv").getInt("major") == 1 && op.equals(header.getString("op"))) {
                    if (!"Dereg".equals(op)) {
                        request.getString("challenge");
                    }
                    return request;
                }
            }
        } catch (JSONException | NullPointerException e) {
            throw new UafException(ErrorFactory.PROTOCOL_ERROR_CODE, "Not a UAF message: " + e.getMessage());
        }
        throw new UafException(ErrorFactory.PROTOCOL_ERROR_CODE, "No UAF 1 " + op + " request in the message");
    }

    /** The ids of the enrolled fingerprints, as Android lists them; none without the hardware. */
    private String enrolment() {
        List<Integer> ids = new ArrayList<>();
        if (IXABiometricFactor.isEnrolled(context)) {
            for (Fingerprint fingerprint : context.getSystemService(FingerprintManager.class).getEnrolledFingerprints()) {
                ids.add(fingerprint.getBiometricId());
            }
        }
        return ids.toString();
    }

    private JSONArray keysOf(String appId) {
        try {
            return new JSONArray(store.getString(appId, "[]"));
        } catch (JSONException e) {
            throw new IllegalStateException("The key store is damaged", e);
        }
    }

    private void save(String appId, JSONArray keys) {
        store.edit().putString(appId, keys.toString()).apply();
    }

    private void requireInitialised() {
        if (!initialised) {
            throw new IllegalStateException(notInitialised().getMessage());
        }
    }

    private static Error notInitialised() {
        return new Error(ErrorFactory.SDK_NOT_INITIALISED_CODE, "The SDK is not initialised");
    }

    private static boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : new String[] {"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static byte[] tlv(int tag, byte[]... values) {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        for (byte[] part : values) {
            value.write(part, 0, part.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(le(tag, 2), 0, 2);
        out.write(le(value.size(), 2), 0, 2);
        out.write(value.toByteArray(), 0, value.size());
        return out.toByteArray();
    }

    private static byte[] le(int value, int size) {
        byte[] bytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
        byte[] out = new byte[size];
        System.arraycopy(bytes, 0, out, 0, size);
        return out;
    }

    private static byte[] sha256(String text) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] sign(PrivateKey key, byte[] data) throws Exception {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }

    private static String base64Url(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** A user verification on the capture screen, as the running operation the caller holds. */
    public final class Capture implements IUafCancellableClientOperation {
        private final Class<?> screen;
        private final Outcome outcome;
        private CaptureActivity activity;
        private boolean done;

        Capture(Class<?> screen, Outcome outcome) {
            this.screen = screen;
            this.outcome = outcome;
        }

        public Class<?> getScreen() {
            return screen;
        }

        public void succeed() {
            if (end()) {
                lockedUntil = 0;
                outcome.succeeded();
            }
        }

        /** code: the client's error code (errorOf). */
        public void fail(int code, String message) {
            if (end()) {
                if (code == ErrorFactory.USER_LOCKOUT_CODE) {
                    lockedUntil = SystemClock.elapsedRealtime() + LOCKOUT_MILLIS;
                }
                outcome.failed(new Error(code, message));
            }
        }

        public void attemptFailed() {
            if (!done) {
                outcome.attemptFailed();
            }
        }

        @Override
        public void cancelAuthenticationUI() {
            fail(ErrorFactory.USER_CANCELLED_CODE, "Cancelled");
            if (activity != null) {
                activity.finish();
            }
        }

        private boolean end() {
            if (done) {
                return false;
            }
            done = true;
            if (capture == this) {
                capture = null;
            }
            return true;
        }
    }

    private abstract static class Outcome {
        abstract void succeeded();

        abstract void failed(Error error);

        abstract void attemptFailed();
    }

    /** The registration callback of the IXUAF flow, which only hands on its result. */
    private abstract static class RegistrationCallback implements IUafRegistrationExCallback {
        @Override
        public void chooseAuthenticator(Authenticator[][] authenticators, IChooseAuthenticatorCallback callback) {
        }

        @Override
        public void onAuthenticationAttemptFailed(Authenticator authenticator, Bundle info) {
        }

        @Override
        public void onPagedUIAuthenticatorsReady(PagedUIAuthenticators authenticators) {
        }

        @Override
        public void onServerData(String serverData, IServerDataAuthenticateCallback callback) {
        }

        @Override
        public void onUserLockWarning() {
        }
    }

    private static class UafException extends Exception {
        final int code;

        UafException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
