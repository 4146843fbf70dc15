/*
 * Bridges a React Native app to the ForgeRock Android SDK for journey login, device binding and
 * signing, access tokens, push authentication and PKCE values. A JS caller runs initSDK,
 * initServerConfig and optionally initSSOToken before authenticate, because authenticate picks
 * request interceptors from journey names in GlobalConfig. authenticate starts a journey, and the
 * current Node, stored through setCurrentNode, is then advanced by next, sign or bind. Each of
 * these hands the JS promise to a JCSessionListener. Failures go through LogUtils.printAndSendLog
 * with a stage name and an error code, and push, mechanism and key methods work through the
 * FRAClient and the FRUserKeys store.
 */
package com.ralritia.library.authlib;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.datadog.android.okhttp.DatadogInterceptor;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralritia.library.authlib.interceptors.RequestBiometricAuthInterceptor;
import com.ralritia.library.authlib.interceptors.RequestCommonInterceptor;
import com.ralritia.library.authlib.interceptors.RequestEventTrackInterceptor;
import com.ralritia.library.authlib.interceptors.RequestOpenIdScopeInterceptor;
import com.ralritia.library.authlib.interceptors.RequestSSOCookieInterceptor;
import com.ralritia.library.authlib.log.FRCustomLogger;
import com.ralritia.library.authlib.models.AuthAccessToken;
import com.ralritia.library.authlib.models.AuthConfigOption;
import com.ralritia.library.authlib.models.AuthPKCE;
import com.ralritia.library.authlib.models.AuthUserKey;
import com.ralritia.library.authlib.models.GlobalConfig;

import java.io.CharConversionException;
import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import org.forgerock.android.auth.AccessToken;
import org.forgerock.android.auth.Account;
import org.forgerock.android.auth.BuildStep;
import org.forgerock.android.auth.DeviceIdentifier;
import org.forgerock.android.auth.FRAClient;
import org.forgerock.android.auth.FRAListener;
import org.forgerock.android.auth.FRAuth;
import org.forgerock.android.auth.FRListener;
import org.forgerock.android.auth.FROptions;
import org.forgerock.android.auth.FRSession;
import org.forgerock.android.auth.FRUser;
import org.forgerock.android.auth.FRUserKeys;
import org.forgerock.android.auth.Log;
import org.forgerock.android.auth.Logger;
import org.forgerock.android.auth.Mechanism;
import org.forgerock.android.auth.Node;
import org.forgerock.android.auth.OAuth;
import org.forgerock.android.auth.PushNotification;
import org.forgerock.android.auth.PushType;
import org.forgerock.android.auth.RequestInterceptorRegistry;
import org.forgerock.android.auth.SSLPinning;
import org.forgerock.android.auth.Server;
import org.forgerock.android.auth.Service;
import org.forgerock.android.auth.Store;
import org.forgerock.android.auth.UrlPath;
import org.forgerock.android.auth.callback.Callback;
import org.forgerock.android.auth.callback.DeviceBindingCallback;
import org.forgerock.android.auth.callback.DeviceSigningVerifierCallback;
import org.forgerock.android.auth.devicebind.DeviceBindingException;
import org.forgerock.android.auth.devicebind.UserKey;
import org.forgerock.android.auth.exception.AuthenticationRequiredException;
import org.forgerock.android.auth.exception.AuthenticationTimeoutException;
import org.forgerock.android.auth.exception.AuthenticatorException;
import org.forgerock.android.auth.exception.InvalidNotificationException;

@ReactModule(name = JCAuthlibModule.NAME)
public class JCAuthlibModule extends ReactContextBaseJavaModule {
    /**
     * JS looks this module up by this string, and getName returns it.
     */
    public static final String NAME = "JCAuthBridge";
    /**
     * Context from the bridge, used to start the SDK, reach the JS event emitter and open key and
     * token stores; methods check it for null before use.
     */
    private final ReactApplicationContext raContext;
    /**
     * Assigned in initSDK and null before it; LogUtils and each JCSessionListener receive it to
     * push log events to JS.
     */
    private DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter;
    /**
     * Created in initSDK only when server trace logging is enabled; otherwise it stays null and
     * getCustomLogger returns null.
     */
    private FRCustomLogger frCustomLogger;
    /**
     * Set by getFROptions from the config string ("1" turns it on) and passed to every
     * printAndSendLog call and session listener.
     */
    private boolean enableTraceServerLog = false;
    /**
     * Node that next, sign and bind act on; no method in this class assigns it, so it only changes
     * through setCurrentNode.
     */
    private Node currentNode;
    /**
     * Authenticator client built in initSDK after FRAuth.start; until then it is null,
     * createMechanismFromUri rejects, and generateNotification cannot handle a message.
     */
    private FRAClient fraClient;

    private PushNotification pushNotification;

    /**
     * React Native creates the module with its application context; other state is filled in by
     * initSDK.
     */
    public JCAuthlibModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.raContext = reactContext;
    }


    /**
     * Parses the JSON config string into FROptions, configures SDK logging, starts FRAuth and the
     * authenticator client, then checks push support; the promise rejects on a null context, an
     * empty config or an AuthenticatorException.
     */
    @ReactMethod
    public void initSDK(String configOptionsString, Promise promise) {
        // Logging starts off on each init, whatever an earlier call left behind.
        LogUtils.setLogEnabled(false); //default logging off
        if (raContext == null || TextUtils.isEmpty(configOptionsString)){
            LogUtils.e("JCAuthBridge", "initSDK failed, Context is null or configOptions is empty");
            promise.reject(Constants.CODE_301001, "initSDK failed, Context is null or configOptions is empty");
            return;
        }

        // Starts empty so the rejection text begins with " || " before the exception message.
        String finalErrorMessage = "";

        try {
            // Fetched first because the custom logger built below needs the emitter.
            eventEmitter = raContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
            // Must run before the trace check below, because getFROptions is what sets
            // enableTraceServerLog. Exceptions other than AuthenticatorException, such as a
            // NumberFormatException from parsing the threshold or timeout, are not caught by this
            // method.
            FROptions frOptions = getFROptions(configOptionsString);

            // With tracing on, only ERROR level SDK logs are produced and they go through
            // FRCustomLogger to JS; with tracing off, SDK logging is set to NONE.
            if(enableTraceServerLog){
                Logger.set(Logger.Level.ERROR);
                frCustomLogger = new FRCustomLogger(enableTraceServerLog, eventEmitter);
                Logger.setCustomLogger(frCustomLogger);
            }else{
                Logger.set(Logger.Level.NONE);
            }

            // The SDK is started with the built options before the authenticator client is built,
            // so the client is created after FRAuth.start.
            FRAuth.start(this.raContext, frOptions);
            this.fraClient = FRAClient.builder()
                    .withContext(this.raContext)
                    .start();

            // Passes the same promise; when Play Services has a user-resolvable problem, the check
            // resolves the promise with a warning text first.
            registerForRemoteNotifications("", promise);

            promise.resolve("SDK initialized success");
        } catch (AuthenticatorException error) {
            finalErrorMessage += " || init FRAuth SDK occurs exception: " + error.getMessage();
            LogUtils.printAndSendLog(Logger.Level.ERROR, enableTraceServerLog, eventEmitter, "init", "initSDK", finalErrorMessage, "initSDKError", Constants.CODE_301000, error);
            promise.reject(Constants.CODE_301000, finalErrorMessage, error);
        }
    }


    /**
     * Returns true only when Play Services reports SUCCESS; any other result returns false. For a
     * user-resolvable error it also resolves the given promise with a warning that names the
     * error, and for other errors it leaves the promise alone.
     */
    private boolean checkGooglePlayServiceExist(@NonNull ReactApplicationContext context, Promise promise){
        GoogleApiAvailabilityLight googleAPI = GoogleApiAvailabilityLight.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        LogUtils.d("JCAuthBridge", "checkGooglePlayServiceExist result: " + String.valueOf(result) + " : " + ConnectionResult.SUCCESS);
        // ConnectionResult.SUCCESS is the only accepted code; every other status counts as
        // missing.
        if(result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                String msg = googleAPI.getErrorString(result);
                LogUtils.d("JCAuthBridge", "checkGooglePlayServiceExist msg: " + msg);
                promise.resolve("checkGooglePlayServiceExist failed, but only affect the notification receive, still return success. errorMsg: " + msg);
            }
            return false;
        }
        return true;
    }

    /**
     * Rebuilds a Firebase RemoteMessage from the map JS sent and lets the FRAClient parse it;
     * returns null when the client rejects the message as invalid, and callers treat null as an
     * invalid notification.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private PushNotification generateNotification(ReadableMap apsMap){
        LogUtils.d("JCAuthBridge", "generateNotification parameters: " + apsMap.toString());

        // The "google.to" entry becomes the message target given to RemoteMessage.Builder.
        String senderId = apsMap.getString("google.to");
        RemoteMessage.Builder messageBuilder = new RemoteMessage.Builder(senderId);

        // RemoteMessage data only holds strings, so every value from the bridge map is turned into
        // its toString form; bridge numbers come back as Double, so 5 becomes "5.0".
        HashMap<String, Object> hashMap = apsMap.toHashMap();
        HashMap<String, String> data = new HashMap<>();
        hashMap.entrySet().forEach(entry -> {
            data.put(entry.getKey(), entry.getValue().toString());
        });

        messageBuilder.setData(data);
        RemoteMessage message = messageBuilder.build();

        PushNotification notification = null;
        try {
            // Uses fraClient, which initSDK creates, so initSDK must run first.
            notification = fraClient.handleMessage(message);
        } catch (InvalidNotificationException error) {
            LogUtils.e("JCAuthBridge", "generateNotification failed: " + error.getMessage(), error);
        }

        return notification;
    }

    /**
     * Makes the PKCE state value from 16 bytes of SecureRandom output, Base64 encoded with the
     * same flags as the verifier and challenge in getAuthPKCE.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private String generateState() {
        SecureRandom secureRandom = new SecureRandom();
        final byte[] bytes = new byte[16];
        secureRandom.nextBytes(bytes);
        return Base64.encodeToString(bytes, 11);
    }

    /**
     * Parses the JSON config with Gson into AuthConfigOption and builds every FROptions part from
     * it: server, OAuth client, service names, an OkHttp build step and token storage; it also
     * sets enableTraceServerLog as a side effect.
     */
    private FROptions getFROptions(String configOptions){
        LogUtils.d("JCAuthBridge", "getFROptions method triggered, configOption: " + configOptions);

        AuthConfigOption configOption = new Gson().fromJson(configOptions, AuthConfigOption.class);

        // Only the exact string "1" turns tracing on; "true", "01" or null leave it off.
        enableTraceServerLog = "1".equals(configOption.getForgerock_trace_log_enable());

        String serverUrl = configOption.getForgerock_url();
        String serverRealm = configOption.getForgerock_realm();
        String serverCookieName = configOption.getForgerock_cookie_name();

        // Timeout defaults to 30 and is replaced only by a non-empty all-digit string: "45" gives
        // 45, "4.5", "-5" or null keep 30. The empty check comes first because isDigitsOnly("") is
        // true. A digit string beyond int range, such as "99999999999", makes parseInt throw
        // NumberFormatException.
        int serverTimeout = 30;
        String serverTimeoutStr = configOption.getForgerock_timeout();
        boolean isDigit = !TextUtils.isEmpty(serverTimeoutStr) && TextUtils.isDigitsOnly(serverTimeoutStr);
        if(isDigit) {
            serverTimeout = Integer.parseInt(serverTimeoutStr);
        }
        Server server = new Server(serverUrl, serverRealm, serverTimeout, serverCookieName, 0L);

        String oauth_clientId = configOption.getForgerock_oauth_client_id();
        String oauth_redirectUri = configOption.getForgerock_oauth_redirect_uri();
        String oauth_scope = configOption.getForgerock_oauth_scope();
        // The threshold is parsed with no guard, so a missing or non-numeric value throws out of
        // this method.
        long oauth_threshold = Long.parseLong(configOption.getForgerock_oauth_threshold());
        OAuth oAuth = new OAuth(oauth_clientId, oauth_redirectUri, "", oauth_scope, oauth_threshold, 0L);

        String authServiceName = configOption.getForgerock_auth_service_name();
        String registerServiceName = configOption.getForgerock_registration_service_name();
        Service services = new Service(authServiceName, registerServiceName);

        UrlPath uriPaths = new UrlPath();
        Log log = new Log();
        // One OkHttp build step adds a DatadogInterceptor to the SDK's HTTP client; it is passed
        // through SSLPinning with an empty pin list.
        List<BuildStep<OkHttpClient.Builder>> builders = new ArrayList<>();
        builders.add(new BuildStep<OkHttpClient.Builder>() {
            @Override
            public void build(OkHttpClient.Builder builder) {
                builder.addInterceptor(new DatadogInterceptor());
            }
        });
        SSLPinning sslPinning = new SSLPinning(builders, Collections.emptyList());
        Store store = new Store();

        // SSO token, cookie and OIDC storage all come from FRTokenStorageManager under the same
        // key alias string, and the store hands them to the SDK in place of its defaults.
        FRTokenStorageManager storageManager = new FRTokenStorageManager();
        store.setSsoTokenStorage(storageManager.getSSOTokenStorage(this.raContext, "com.ralritia.v1.KEYS"));
        store.setCookiesStorage(storageManager.getCookieTokenStorage(this.raContext, "com.ralritia.v1.KEYS"));
        store.setOidcStorage(storageManager.getOidcStorage(this.raContext, "com.ralritia.v1.KEYS"));
        return new FROptions(server, oAuth, services, uriPaths, sslPinning, log, store);
    }


    /**
     * Registers four SDK request interceptors before a journey starts; the first three are the
     * same for every journey and only the fourth changes with the journey name.
     */
    private void registerInterceptors(String journeyName) {
        String biometricScene = GlobalConfig.sharedInstance.getBiometricAuthenticateJourneyName();
        String cashOutScene = GlobalConfig.sharedInstance.getCashOutJourneyName();
        // The biometric name is dereferenced without a null check, so initServerConfig, which
        // requires it, must run before authenticate. The cash-out name is optional and is compared
        // only when non-empty. Names match case-insensitively, so "Login" matches "login".
        if(biometricScene.equalsIgnoreCase(journeyName) || (!TextUtils.isEmpty(cashOutScene)
                && cashOutScene.equalsIgnoreCase(journeyName))){
            // Biometric or cash-out journeys get the biometric-auth interceptor as the fourth one.
            RequestInterceptorRegistry.getInstance().register(new RequestEventTrackInterceptor(), new RequestCommonInterceptor(), new RequestOpenIdScopeInterceptor(), new RequestBiometricAuthInterceptor());
        } else {
            // Every other journey gets the SSO cookie interceptor as the fourth one.
            RequestInterceptorRegistry.getInstance().register(new RequestEventTrackInterceptor(), new RequestCommonInterceptor(), new RequestOpenIdScopeInterceptor(), new RequestSSOCookieInterceptor());
        }
    }


    /**
     * Returns "" for an empty url or when the marker is not found. Otherwise it returns the text
     * from the marker up to the query with every ':' turned into '-'.
     */
    private String extractAccountIdFromUri(String url){
        if(TextUtils.isEmpty(url)) {
            return "";
        }

        // The lazy group with a lookahead stops at the first '?', and the '?' is left out. For a
        // url containing the marker followed by "user:1?a=b", the match is the marker plus
        // "user:1", and both colons become '-'. A url with no '?' after the marker gives no match
        // and returns "".
        Matcher matcher = Pattern.compile("HKJC:(.+?)(?=\\?)").matcher(url);
        if(matcher.find()) {
            return matcher.group().replace(":", "-");
        }
        return "";
    }

    /**
     * Deletes the push mechanisms of every stored account whose id equals accountId; a null client
     * does nothing, and an id no account has removes nothing.
     */
    private void removeMechanismsOf(FRAClient fraClient, String accountId){
        if(fraClient == null)  return;

        List<Account> accountList = fraClient.getAllAccounts();
        List<Account> matchedAccountList = new ArrayList<>();
        for (Account a : accountList) {
            // Exact, case-sensitive id match; duplicate accounts with the same id are all
            // collected.
            if(a.getId().equals(accountId)) {
                matchedAccountList.add(a);
            }
        }
        List<Mechanism> mechanisms = new ArrayList<>();
        for (Account a : matchedAccountList) {
            mechanisms.addAll(a.getMechanisms());
        }
        List<Mechanism> mechanismsFiltered = new ArrayList<>();
        for (Mechanism m : mechanisms) {
            // Only mechanisms whose account id contains "-push" are removed; other mechanisms of
            // the account stay.
            if(m.getAccountId().contains("-push")) {
                mechanismsFiltered.add(m);
            }
        }
        // Removal runs in its own loop after collecting, so the client is never changed while the
        // account and mechanism lists are being walked.
        for (Mechanism m : mechanismsFiltered) {
            fraClient.removeMechanism(m);
        }
    }



    /**
     * Copies a callback with its "content" property replaced by the raw text JS sent: it
     * serializes the callback to a Gson tree, sets "content" and deserializes into the same
     * runtime class. On any exception it logs and returns the original callback, so next still
     * submits something for that slot.
     */
    private Callback withRawCallback(Callback callback, String rawContent) {
        try {
            Gson gson = new Gson();
            JsonObject jsonObj = gson.toJsonTree(callback).getAsJsonObject();
            jsonObj.addProperty("content", rawContent);
            // Deserializing into callback.getClass() keeps the concrete callback type, so the node
            // still sees the subclass it expects.
            Callback newCallback = gson.fromJson(jsonObj, callback.getClass());
            LogUtils.d("JCAuthBridge", "withRawCallback convertTo newCallback: " + newCallback.toString());
            return newCallback;
        } catch (Exception e) {
            LogUtils.e("JCAuthBridge", "withRawCallback convertTo newCallback occurs exception: " + e.getMessage(), e);
        }
        return callback;
    }




    /**
     * React Native calls this to register the module; it must return NAME.
     */
    @Override
    @NonNull
    public String getName() {
        return NAME;
    }

    public ReactApplicationContext getContext(){
        return raContext;
    }

    /**
     * Null unless initSDK ran with tracing enabled.
     */
    public FRCustomLogger getCustomLogger(){
        return frCustomLogger;
    }

    /**
     * Null before a journey has produced a node.
     */
    public Node getCurrentNode(){
        return currentNode;
    }

    /**
     * Only way currentNode changes; next, sign and bind all read the node set here.
     */
    public void setCurrentNode(Node node){
        this.currentNode = node;
    }

    /**
     * Logs out the SDK's current user; with no user it does nothing and gives JS no result.
     */
    @ReactMethod
    public void logout(){
        FRUser frUser = FRUser.getCurrentUser();
        if(frUser != null){
            frUser.logout();
        }
    }


    //region SDK Method
    @ReactMethod
    public void authenticate(String treeName, String apiVersion, Promise promise) {
        // Starts the named journey: stores the API version in GlobalConfig, registers interceptors
        // for this journey and lets JCSessionListener settle the promise. Only a null context is
        // rejected here.
        LogUtils.d("JCAuthBridge", "authenticate method triggered, authIndexValue: " + treeName + ", apiVersion: " + apiVersion);

        if(raContext == null){
            LogUtils.printAndSendLog(Logger.Level.ERROR, enableTraceServerLog, eventEmitter, "authenticate", "authenticate", "authenticate execute failed, raContext is null", "authenticateError", Constants.CODE_300004, null);
            promise.reject(Constants.CODE_300004, "authenticate execute failed, raContext is null");
            return;
        }

        GlobalConfig.sharedInstance.setApiVersion(apiVersion);
        // Must run before FRSession.authenticate, so the first journey request already passes
        // through the chosen interceptors.
        registerInterceptors(treeName);

        JCSessionListener sessionListener = new JCSessionListener(this, "authenticate", eventEmitter, enableTraceServerLog, promise);
        FRSession.authenticate(raContext, treeName, sessionListener);
    }

    /**
     * Submits the JS answers for the current node: each raw value is written into the matching
     * callback's "content" and the node is sent on with a JCSessionListener that settles the
     * promise.
     */
    @ReactMethod
    public void next(ReadableArray rawCallbacks, Promise promise) {
        // Rejects with 302000 when there is no node, no context, no input or the node has no
        // callbacks, so the index loop below always has a list to read.
        if (currentNode == null || raContext == null || rawCallbacks == null || currentNode.getCallbacks() == null || currentNode.getCallbacks().isEmpty()) {
            LogUtils.printAndSendLog(Logger.Level.ERROR, enableTraceServerLog, eventEmitter, "next", "next", "next method execute failed, currentNode or raContext or rawCallbacks is null", "nextError", Constants.CODE_302000, null);
            promise.reject(Constants.CODE_302000, "next method execute failed, currentNode or raContext or rawCallbacks is null");
            return;
        }

        LogUtils.d("JCAuthBridge", "next method triggered, rawCallbacks: " + rawCallbacks.toString());
        Callback callback = currentNode.getCallbacks().get(0);
        List<Callback> callbacks = currentNode.getCallbacks();
        ArrayList list = rawCallbacks.toArrayList();
        // Pairs callbacks and raw values by index up to the shorter list: a node with 3 callbacks
        // and 2 raw values keeps only the first two, because the list is cleared and refilled
        // below.
        int length = Math.min(callbacks.size(), list.size());

        List<Callback> newCallbacks = new ArrayList<>();
        for(int i = 0; i < length; i++){
            newCallbacks.add(withRawCallback(callbacks.get(i), list.get(i).toString()));
        }

        // The node's own list is replaced in place, because currentNode.next submits whatever
        // callbacks the node holds.
        currentNode.getCallbacks().clear();
        currentNode.getCallbacks().addAll(newCallbacks);

        // Before submitting, the node's stage goes into LastStage with the index reset to 0; a
        // node with no stage clears the name to "".
        String stage = currentNode.getStage();
        if(!TextUtils.isEmpty(stage)) {
            Constants.LastStage.sharedInstance.setStageIndex(0);
            Constants.LastStage.sharedInstance.setStageName(stage);
        }else{
            Constants.LastStage.sharedInstance.setStageName("");
        }

        // Only IllegalStateException from next is turned into a 302001 rejection; other failures
        // reach JS through the session listener.
        try {
            JCSessionListener sessionListener = new JCSessionListener(this, "next", eventEmitter, enableTraceServerLog, promise);
            currentNode.next(raContext, sessionListener);
        } catch (IllegalStateException error) {
            String finalErrorMessage = "next method occurs exception, " + error.getMessage();
            LogUtils.printAndSendLog(Logger.Level.ERROR, enableTraceServerLog, eventEmitter, stage, "next", finalErrorMessage, "nextError", Constants.CODE_302001, error);
            promise.reject(Constants.CODE_302001, finalErrorMessage, error);
        }
    }

    /**
     * Runs device signing for the current node and then sends the node on, letting
     * JCSessionListener settle the promise.
     */
    @ReactMethod
    public void sign(Promise promise) {
        LogUtils.d("JCAuthBridge", "sign method triggered");

        // Needs a context and a node with at least one callback; otherwise it rejects with 305000.
        if (raContext == null || currentNode == null || currentNode.getCallbacks() == null || currentNode.getCallbacks().isEmpty()) {
            LogUtils.printAndSendLog(Logger.Level.ERROR, enableTraceServerLog, eventEmitter, "sign", "sign", "sign method execute failed, currentNode is empty or raContext is null", "signError", Constants.CODE_305000, null);
            promise.reject(Constants.CODE_305000, "sign method execute failed, currentNode is empty or raContext is null");
            return;
        }

        // Only the first callback is checked; a signing callback in any later slot is not found
        // and leads to 305001.
        Callback callback = currentNode.getCallbacks().get(0);
        if(callback instanceof DeviceSigningVerifierCallback){
            DeviceSigningVerifierCallback signingVerifierCallback = (DeviceSigningVerifierCallback)callback;
            signingVerifierCallback.sign(raContext, new FRListener<Void>() {
                @Override
                public void onSuccess(Void v) {
                    LogUtils.d("JCAuthBridge", "Device signing verifier successful");
                    JCSessionListener sessionListener = new JCSessionListener(JCAuthlibModule.this, "sign", eventEmitter, enableTraceServerLog, promise);
                    // After a successful signature the node goes on to the server with the same
                    // promise.
                    currentNode.next(raContext, sessionListener);
                }

                @Override
                public void onException(@NonNull Exception e) {
                    LogUtils.e("JCAuthBridge", "Device signing verifier failed", e);
                    // A DeviceBindingException still sends the node on, so the server's next step
                    // decides the result.
                    if(e instanceof DeviceBindingException) {
                        JCSessionListener sessionListener = new JCSessionListener(JCAuthlibModule.this, "sign", eventEmitter, enableTraceServerLog, promise);
                        currentNode.next(raContext, sessionListener);
                    }
                }
            });
            // Records the node's stage, or "" when it has none, so a stage from an earlier node
            // does not stay in LastStage.
            String stage = currentNode.getStage();
            if(!TextUtils.isEmpty(stage)) {
                Constants.LastStage.sharedInstance.setStageName(stage);
            }else{
                Constants.LastStage.sharedInstance.setStageName("");
            }
        }else{
            LogUtils.printAndSendLog(Logger.Level.ERROR, enableTraceServerLog, eventEmitter, currentNode.getStage(), "sign", "sign failed, DeviceSigningVerifierCallback not exist", "signError", Constants.CODE_305001, null);
            promise.reject(Constants.CODE_305001, "sign failed, DeviceSigningVerifierCallback not exist");
        }
    }

    /**
     * Binds this device for the current node, sending channel and device details as the device
     * name, then sends the node on with a JCSessionListener.
     */
    @ReactMethod
    public void bind(Promise promise) {
        LogUtils.d("JCAuthBridge", "bind method triggered");

        if(raContext == null || currentNode == null || currentNode.getCallbacks() == null || currentNode.getCallbacks().isEmpty()){
            LogUtils.printAndSendLog(Logger.Level.ERROR, enableTraceServerLog, eventEmitter, "bind", "bind", "bind method execute failed, currentNode is empty or raContext is null", "bindError", Constants.CODE_304000, null);
            promise.reject(Constants.CODE_304000, "bind method execute failed, currentNode is empty or raContext is null");
            return;
        }

        // As in sign, only the first callback is checked for a DeviceBindingCallback.
        Callback callback = currentNode.getCallbacks().get(0);
        if(callback instanceof DeviceBindingCallback) {
            // Channel, OS, model and name come from GlobalConfig, where initServerConfig stores
            // them.
            DeviceBindingCallback bindingCallback = (DeviceBindingCallback)callback;
            // The device name carries the channel and device details as JSON.
            String deviceInfo = "{\"channel_id\":\"" + GlobalConfig.sharedInstance.getChannelId()
                    + "\",\"device_os\":\"" + GlobalConfig.sharedInstance.getDeviceOS()
                    + "\",\"device_model\":\"" + GlobalConfig.sharedInstance.getDeviceModelForBinding()
                    + "\",\"device_name\":\"" + GlobalConfig.sharedInstance.getDeviceName()
                    + "\" }";

            bindingCallback.setDeviceName(deviceInfo);
            // Bind the user device.
            bindingCallback.bind(raContext, new FRListener<Void>() {
                @Override
                public void onSuccess(Void v) {
                    LogUtils.d("JCAuthBridge", "Device binding verifier successful");

                    JCSessionListener sessionListener = new JCSessionListener(JCAuthlibModule.this, "bind", eventEmitter, enableTraceServerLog, promise);
                    // A successful binding sends the node on with the same promise.
                    currentNode.next(raContext, sessionListener);
                }

                @Override
                public void onException(@NonNull Exception e) {
                    LogUtils.e("JCAuthBridge", "Device binding verifier failed", e);

                    // A DeviceBindingException still sends the node on, so the server handles the
                    // failed binding.
                    if(e instanceof DeviceBindingException) {
                        JCSessionListener sessionListener = new JCSessionListener(JCAuthlibModule.this, "bind", eventEmitter, enableTraceServerLog, promise);
                        currentNode.next(raContext, sessionListener);
                    }
                }
            });

            // Same stage bookkeeping as in sign: the node's stage, or "" when it has none.
            String stage = currentNode.getStage();
            if(!TextUtils.isEmpty(stage)) {
                Constants.LastStage.sharedInstance.setStageName(stage);
            }else{
                Constants.LastStage.sharedInstance.setStageName("");
            }
        }else{
            LogUtils.printAndSendLog(Logger.Level.ERROR, enableTraceServerLog, eventEmitter, currentNode.getStage(), "bind", "bind failed, DeviceBindingCallback not exist", "bindError", Constants.CODE_304001, null);
            promise.reject(Constants.CODE_304001, "bind failed, DeviceBindingCallback not exist");
        }
    }

    /**
     * Resolves the current user's access token as a map from AuthAccessToken; rejects with 399004
     * when no user exists.
     */
    @ReactMethod
    public void getAccessToken(Promise promise){
        LogUtils.d("JCAuthBridge", "getAccessToken method triggered");

        FRUser frUser = FRUser.getCurrentUser();
        if(frUser == null){
            LogUtils.printAndSendLog(Logger.Level.ERROR, enableTraceServerLog, eventEmitter, "getToken", "getAccessToken", "getAccessToken failed, currentUser is null, not logged in or SDK not initialized yet", "getAccessTokenError", Constants.CODE_399004, null);
            promise.reject(Constants.CODE_399004, "getAccessToken failed, currentUser is null, not logged in or SDK not initialized yet");
            return;
        }

        frUser.getAccessToken(new FRListener<AccessToken>() {
            @Override
            public void onSuccess(AccessToken token) {
                AuthAccessToken accessToken = AuthAccessToken.toAuthAccessToken(token);
                // A null conversion rejects with 310001.
                if(accessToken == null){
                    LogUtils.printAndSendLog(Logger.Level.ERROR, enableTraceServerLog, eventEmitter, "getToken", "getAccessToken", "getAccessToken failed, accessToken is null", "getAccessTokenError", Constants.CODE_310001, null);
                    promise.reject(Constants.CODE_310001, "getAccessToken failed, accessToken is null");
                    return;
                }

                promise.resolve(accessToken.toWritableMap());
            }

            @Override
            public void onException(@NonNull Exception e) {
                // Errors start as 310002 and map by type: AuthenticationRequiredException gives
                // 399004, AuthenticationTimeoutException 399001, UnknownHostException or
                // ConnectException 399002 and SocketTimeoutException 399003.
                String errorCode = Constants.CODE_310002;
                if(e instanceof AuthenticationRequiredException) {
                    errorCode = Constants.CODE_399004;
                }else if(e instanceof AuthenticationTimeoutException) {
                    errorCode = Constants.CODE_399001;
                }else if(e instanceof UnknownHostException || e instanceof ConnectException) {
                    errorCode = Constants.CODE_399002;
                }else if(e instanceof SocketTimeoutException) {
                    errorCode = Constants.CODE_399003;
                }

                String finalErrorMessage = "getAccessToken failed, " + e.getMessage();
                // With no current node the log stage is "getToken"; otherwise the node's own stage
                // is used.
                String stage = currentNode == null ? "getToken" : currentNode.getStage();
                LogUtils.printAndSendLog(Logger.Level.ERROR, enableTraceServerLog, eventEmitter, stage, "getAccessToken", finalErrorMessage, "getAccessTokenError", errorCode, e);
                promise.reject(errorCode, finalErrorMessage, e);
            }
        });
    }

    /**
     * Approves a push login request built from the message map JS received; null input rejects
     * with 307000 and a message the client cannot parse with 307001.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @ReactMethod
    public void notificationAccept(ReadableMap apsMap, Promise promise){
        if(apsMap == null){
            LogUtils.e("JCAuthBridge", "notificationAccept execute failed, apsMap is null");
            promise.reject(Constants.CODE_307000, "notificationAccept execute failed, apsMap is null");
            return;
        }
        LogUtils.d("JCAuthBridge", "notificationAccept method triggered, aps: " + apsMap.toString());

        PushNotification pushNotification = generateNotification(apsMap);
        if(pushNotification == null){
            LogUtils.e("JCAuthBridge", "notificationAccept invalid notification");
            promise.reject(Constants.CODE_307001, "Invalid notification");
            return;
        }

        // Only DEFAULT push notifications are approved here; any other push type rejects with
        // 307003 without contacting the server.
        if(pushNotification.getPushType() == PushType.DEFAULT) {
            pushNotification.accept(new FRAListener<Void>() {
                @Override
                public void onSuccess(Void result) {
                    LogUtils.d("JCAuthBridge", "notification accept");
                    promise.resolve(Boolean.TRUE);
                }

                @Override
                public void onException(Exception e) {
                    LogUtils.e("JCAuthBridge", "notificationAccept occurs exception: " + e.getMessage());
                    promise.reject(Constants.CODE_307002, "notificationAccept occurs exception: " + e.getMessage(), e);
                }
            });
        }else{
            LogUtils.e("JCAuthBridge", "notificationAccept notification type error, type: " + pushNotification.getPushType());
            promise.reject(Constants.CODE_307003, "Notification type error");
        }
    }

    /**
     * Rejects a push login request; unlike notificationAccept, it denies a notification of any
     * push type.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @ReactMethod
    public void notificationDeny(ReadableMap apsMap, Promise promise){
        if(apsMap == null){
            LogUtils.e("JCAuthBridge", "notificationDeny execute failed, apsMap is null");
            promise.reject(Constants.CODE_308000, "notificationDeny execute failed, apsMap is null");
            return;
        }

        LogUtils.d("JCAuthBridge", "notificationDeny method triggered, aps: " + apsMap.toString());

        PushNotification pushNotification = generateNotification(apsMap);
        if(pushNotification == null){
            LogUtils.e("JCAuthBridge", "notificationDeny failed, invalid notification");
            promise.reject(Constants.CODE_308001, "notificationDeny failed, Invalid notification");
            return;
        }

        pushNotification.deny(new FRAListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                LogUtils.d("JCAuthBridge", "notificationDeny success");
                promise.resolve(Boolean.TRUE);
            }

            @Override
            public void onException(Exception e) {
                LogUtils.e("JCAuthBridge", "notificationDeny occurs exception: " + e.getMessage());
                promise.reject(Constants.CODE_308002, "notificationDeny occurs exception: " + e.getMessage(), e);
            }
        });
    }

    /**
     * Registers an authenticator mechanism from a scanned URI, first removing the push mechanisms
     * stored for the same account id; resolves true on success and rejects with 303001 on SDK
     * failure.
     */
    @ReactMethod
    public void createMechanismFromUri(String rawUri, Promise promise){
        LogUtils.d("JCAuthBridge", "createMechanismFromUri method triggered, url: " + rawUri);

        // An empty URI or a missing client, meaning initSDK has not run, rejects with 303002.
        if (TextUtils.isEmpty(rawUri) || fraClient == null) {
            LogUtils.printAndSendLog(Logger.Level.ERROR, enableTraceServerLog, eventEmitter, "createMechanism", "createMechanismFromUri", "createMechanismFromUri execute failed, url is empty or fraClient is null", "createMechanismError", Constants.CODE_303002, null);
            promise.reject(Constants.CODE_303002, "createMechanismFromUri execute failed, url is empty or fraClient is null");
            return;
        }

        // A URI with no account marker gives "", so the removal step only touches accounts whose
        // id is "".
        String accountId = extractAccountIdFromUri(rawUri);
        // Runs before creation, so registering the same account again replaces its earlier push
        // mechanism and does not add a second one.
        removeMechanismsOf(fraClient, accountId);

        fraClient.createMechanismFromUri(rawUri, new FRAListener<Mechanism>() {
            @Override
            public void onSuccess(Mechanism result) {
                LogUtils.d("JCAuthBridge", "createMechanismFromUri success");
                promise.resolve(Boolean.TRUE);
            }

            @Override
            public void onException(Exception e) {
                String finalErrorMessage = "createMechanismFromUri occurs exception: " + e.getMessage();
                LogUtils.printAndSendLog(Logger.Level.ERROR, enableTraceServerLog, eventEmitter, "createMechanism", "createMechanismFromUri", finalErrorMessage, "createMechanismError", Constants.CODE_303001, e);
                promise.reject(Constants.CODE_303001, finalErrorMessage, e);
            }
        });
    }

    /**
     * Resolves the SDK device identifier, or "" when there is no context or no identifier; it
     * never rejects.
     */
    @ReactMethod
    public void getDeviceId(Promise promise) {
        LogUtils.d("JCAuthBridge", "getDeviceId method triggered");

        if(this.raContext == null){
            LogUtils.e("JCAuthBridge", "getDeviceId method execute failed, raContext is null");
            promise.resolve("");
            return;
        }

        DeviceIdentifier deviceIdentifier = DeviceIdentifier.builder()
                .context(this.raContext)
                .build();

        String deviceId = deviceIdentifier.getIdentifier();
        promise.resolve(!TextUtils.isEmpty(deviceId) ? deviceId : "");
    }

    /**
     * Resolves an array with one map per locally stored binding key; the array is empty when there
     * is no context or no key. Checked exceptions from loading keys are declared and not caught
     * here.
     */
    @ReactMethod
    public void getUserKeys(Promise promise) throws InvalidProtocolBufferException, CharConversionException, FileNotFoundException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException {
        WritableArray resultArray = Arguments.createArray();

        if (this.raContext == null) {
            LogUtils.e("JCAuthBridge", "getUserKeys method execute failed, raContext is null");
            promise.resolve(resultArray);
            return;
        }

        FRUserKeys userKeys = new FRUserKeys(this.raContext);
        List<UserKey> userKeyList = userKeys.loadAll();
        if(userKeyList.isEmpty()){
            LogUtils.e("JCAuthBridge", "getUserKeys method execute failed, userKeys is empty");
            promise.resolve(resultArray);
            return;
        }

        for (UserKey userKey : userKeyList) {
            // Each SDK UserKey becomes an AuthUserKey map; the array keeps the order loadAll
            // returns.
            AuthUserKey authUserKey = AuthUserKey.toAuthUserKey(userKey);
            resultArray.pushMap(authUserKey.toWritableMap());
        }
        promise.resolve(resultArray);
    }

    /**
     * Deletes every locally stored binding key one at a time. Each deletion reports on its own
     * listener, success is only logged and failures are sent as 310003 log events; JS gets no
     * result.
     */
    @ReactMethod
    public void deleteLocalBindingKeys() throws InvalidProtocolBufferException, CharConversionException, FileNotFoundException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException {
        LogUtils.d("JCAuthBridge", "deleteLocalBindingKeys method triggered");

        if (this.raContext == null) {
            LogUtils.e("JCAuthBridge", "deleteLocalBindingKeys execute failed, raContext is null");
            return;
        }

        FRUserKeys userKeys = new FRUserKeys(this.raContext);
        List<UserKey> userKeyList = userKeys.loadAll();
        if(userKeyList.isEmpty()){
            LogUtils.e("JCAuthBridge", "deleteLocalBindingKeys failed, userKeys is empty");
            return;
        }

        for (UserKey userKey : userKeyList) {
            userKeys.delete(userKey, true, new FRListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    LogUtils.d("JCAuthBridge", "deleteLocalBindingKey success key: " + userKey);
                }

                @Override
                public void onException(@NonNull Exception e) {
                    String finalErrorMessage = "deleteLocalBindingKey failed, expMsg : " + e.getMessage();
                    LogUtils.printAndSendLog(Logger.Level.ERROR, enableTraceServerLog, eventEmitter, "deleteBindingKey", "deleteLocalBindingKeys", finalErrorMessage, "deleteBindingKeyError", Constants.CODE_310003, e);
                }
            });
        }
    }

    /**
     * Builds PKCE values: a verifier from 64 random bytes, an S256 challenge from its SHA-256
     * digest and a fresh state from generateState, resolved as one map.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @ReactMethod
    public void getAuthPKCE(Promise promise){
        LogUtils.d("JCAuthBridge", "getAuthPKCE method triggered");
        SecureRandom secureRandom = new SecureRandom();
        final byte[] verifierBytes = new byte[64];
        secureRandom.nextBytes(verifierBytes);
        String verifyCode = Base64.encodeToString(verifierBytes, 11);
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // The Base64 verifier is ASCII, so ISO-8859-1 gives one byte per character and the
            // digest covers exactly the verifier text.
            messageDigest.update(verifyCode.getBytes(StandardCharsets.ISO_8859_1));
            byte[] challengeBytes = messageDigest.digest();
            String challengeCode = Base64.encodeToString(challengeBytes, 11);
            AuthPKCE pkce = new AuthPKCE(generateState(), challengeCode, "S256", verifyCode);
            promise.resolve(pkce.toWritableMap());
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e("JCAuthBridge", "getAuthPKCE throw NoSuchAlgorithmException, ", e);
            // Without SHA-256 the challenge is the verifier itself with method "plain", so JS
            // still gets a complete value set.
            AuthPKCE pkce = new AuthPKCE(generateState(), verifyCode, "plain", verifyCode);
            promise.resolve(pkce.toWritableMap());
        }
    }

    /**
     * Stores journey names, app and channel ids, device details and refresh-token scope flags in
     * GlobalConfig; registerInterceptors and bind read these values later.
     */
    @ReactMethod
    public void initServerConfig(ReadableMap configMap, Promise promise){
        LogUtils.d("JCAuthBridge", "initServerConfig method triggered");
        if(configMap == null){
            LogUtils.printAndSendLog(Logger.Level.ERROR, enableTraceServerLog, eventEmitter, "init", "initServerConfig", "initServerConfig failed, configMap is null", "initServerConfigError", Constants.CODE_311000, null);
            promise.reject(Constants.CODE_311000, "initServerConfig failed, configMap is null");
            return;
        }

        String authJourneyName = configMap.getString("authJourneyName");
        String biometricAuthJourneyName = configMap.getString("biometricAuthenticateJourneyName");
        String applicationId = configMap.getString("applicationId");
        String channelId = configMap.getString("channelId");
        String cashOutJourneyName = configMap.getString("cashOutJourneyName");
        String deviceModel = configMap.getString("deviceModel");
        String userAgent = configMap.getString("userAgent");
        String authenticatorId = configMap.getString("authenticatorId");

        String deviceModelForBinding = configMap.getString("deviceModelForBinding");
        String deviceOS = configMap.getString("deviceOS");
        String deviceName = configMap.getString("deviceName");

        boolean removeAllScopeForRefreshToken =  configMap.getBoolean("removeAllScopeForRefreshToken");
        boolean removeHSTxnEwalletForRefreshToken = configMap.getBoolean("removeHSTxnEwalletForRefreshToken");
        boolean removeOpenIDForRefreshToken = configMap.getBoolean("removeOpenIDForRefreshToken");
        boolean removeEHSCiamFidoEnrollForRefreshToken = configMap.getBoolean("removeEHSCiamFidoEnrollForRefreshToken");

        // The auth journey name, biometric journey name, application id and channel id are
        // required; an empty one rejects with 311000 before anything is stored, so a failed call
        // leaves GlobalConfig unchanged. Cash-out and device fields may be empty.
        if(TextUtils.isEmpty(authJourneyName) || TextUtils.isEmpty(biometricAuthJourneyName)
                || TextUtils.isEmpty(applicationId) || TextUtils.isEmpty(channelId)){
            LogUtils.printAndSendLog(Logger.Level.ERROR, enableTraceServerLog, eventEmitter, "init", "initServerConfig", "initServerConfig missing parameter", "initServerConfigError", Constants.CODE_311000, null);
            promise.reject(Constants.CODE_311000, "initServerConfig missing parameter");
            return;
        }
        String configLog = "initServerConfig authJourneyName: " + authJourneyName
                + ", biometricAuthenticateJourneyName: " + biometricAuthJourneyName
                + ", applicationId: " + applicationId
                + ", channelId: " + channelId
                + ", cashOutName: " + cashOutJourneyName
                + ", deviceModel: " + deviceModel
                + ", userAgent: " + userAgent
                + ", authenticatorId: " + authenticatorId
                + ", deviceModelForBinding: " + deviceModelForBinding
                + ", deviceOS: " + deviceOS
                + ", deviceName: " + deviceName
                + ", removeAllScopeForRefreshToken: " + removeAllScopeForRefreshToken
                + ", removeHSTxnEwalletForRefreshToken: " + removeHSTxnEwalletForRefreshToken
                + ", removeOpenIDForRefreshToken: " + removeOpenIDForRefreshToken
                + ", removeEHSCiamFidoEnrollForRefreshToken: " + removeEHSCiamFidoEnrollForRefreshToken;

        LogUtils.d("JCAuthBridge", configLog);
        GlobalConfig.sharedInstance.setAuthJourneyName(authJourneyName);
        GlobalConfig.sharedInstance.setBiometricAuthenticateJourneyName(biometricAuthJourneyName);
        GlobalConfig.sharedInstance.setCashOutJourneyName(cashOutJourneyName);
        GlobalConfig.sharedInstance.setApplicationId(applicationId);
        GlobalConfig.sharedInstance.setChannelId(channelId);
        GlobalConfig.sharedInstance.setDeviceModel(deviceModel);
        GlobalConfig.sharedInstance.setUserAgent(userAgent);
        GlobalConfig.sharedInstance.setAuthenticatorId(authenticatorId);
        GlobalConfig.sharedInstance.setRemoveAllScopeForRefreshToken(removeAllScopeForRefreshToken);
        GlobalConfig.sharedInstance.setRemoveHSTxnEwalletForRefreshToken(removeHSTxnEwalletForRefreshToken);
        GlobalConfig.sharedInstance.setRemoveOpenIDForRefreshToken(removeOpenIDForRefreshToken);
        GlobalConfig.sharedInstance.setRemoveEHSCiamFidoEnrollForRefreshToken(removeEHSCiamFidoEnrollForRefreshToken);

        GlobalConfig.sharedInstance.setDeviceModelForBinding(deviceModelForBinding);
        GlobalConfig.sharedInstance.setDeviceOS(deviceOS);
        GlobalConfig.sharedInstance.setDeviceName(deviceName);
        promise.resolve(Boolean.TRUE);
    }

    /**
     * Stores the three SSO tokens in GlobalConfig; it rejects with 312000 when the map is null or
     * any token is empty, and then stores none.
     */
    @ReactMethod
    public void initSSOToken(ReadableMap ssoTokenMap, Promise promise){
        LogUtils.d("JCAuthBridge", "initSSOToken method triggered");
        if(ssoTokenMap == null){
            LogUtils.printAndSendLog(Logger.Level.ERROR, enableTraceServerLog, eventEmitter, "init", "initSSOToken", "initSSOToken failed, ssoTokenMap is null", "initSSOTokenError", Constants.CODE_312000, null);
            promise.reject(Constants.CODE_312000, "initSSOToken failed, ssoTokenMap is null");
            return;
        }

        String ssoca = ssoTokenMap.getString("ssocaToken");
        String ssoad = ssoTokenMap.getString("ssoadToken");
        String ssofo = ssoTokenMap.getString("ssofoToken");
        if(TextUtils.isEmpty(ssoca) || TextUtils.isEmpty(ssoad) || TextUtils.isEmpty(ssofo)){
            LogUtils.printAndSendLog(Logger.Level.ERROR, enableTraceServerLog, eventEmitter, "init", "initSSOToken", "initSSOToken failed, because of missing parameter", "initSSOTokenError", Constants.CODE_312000, null);
            promise.reject(Constants.CODE_312000, "initSSOToken failed, because of missing parameter");
            return;
        }

        // Token values are secrets and are not written to the log.
        String tokenConfigLog = "initSSOToken ssoca, ssoad and ssofo tokens received";
        LogUtils.d("JCAuthBridge", tokenConfigLog);
        // All three are set together only after every one has passed the empty check.
        GlobalConfig.sharedInstance.setSsoadToken(ssoad);
        GlobalConfig.sharedInstance.setSsocaToken(ssoca);
        GlobalConfig.sharedInstance.setSsofoToken(ssofo);

        promise.resolve(Boolean.TRUE);
    }

    /**
     * Only checks for a context and Play Services; the token in data is logged but not stored.
     * When the check passes, the promise is not settled here.
     */
    @ReactMethod
    public void registerForRemoteNotifications(String data, Promise promise){
        LogUtils.d("JCAuthBridge", "registerForRemoteNotifications method triggered, deviceToken: " + data);

        // On a user-resolvable Play Services error, checkGooglePlayServiceExist has already
        // resolved the promise with a warning before this returns.
        if(this.raContext == null || !checkGooglePlayServiceExist(this.raContext, promise)){
            LogUtils.e("JCAuthBridge", "registerForRemoteNotifications execute failed, raContext is null or GooglePlayService not exist");
            return;
        }
    }

    /**
     * Resolves the device name from the global "device_name" setting, or "unknown" when it is
     * null, empty or reading it throws; it never rejects.
     */
    @ReactMethod
    public void getAndroidDeviceName(Promise promise){
        try {
            String name = Settings.Global.getString(getReactApplicationContext().getContentResolver(), "device_name");
            if(name == null || TextUtils.isEmpty(name)){
                promise.resolve("unknown");
            }else{
                promise.resolve(name);
            }
        }catch (Exception e){
            promise.resolve("unknown");
        }
    }

    /**
     * Resolves the "persist.sys.device_name" system property read by reflection, or "unknown" when
     * it is empty or the lookup throws; it never rejects.
     */
    @ReactMethod
    public void getXiaoMiDeviceName(Promise promise){
        try {
            // SystemProperties.get is static, so invoke gets a null receiver; the default "" means
            // a missing property comes back empty and becomes "unknown".
            String name = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get",String.class,String.class)
                    .invoke(null,"persist.sys.device_name","");
            if(TextUtils.isEmpty(name)){
                promise.resolve("unknown");
            }else{
                promise.resolve(name);
            }
        }catch(Exception e){
            promise.resolve("unknown");
        }
    }

    /**
     * Stores the trace id, trace name, trace name id and login name in GlobalConfig for later
     * tracking; only a null map rejects, with 313000.
     */
    @ReactMethod
    public void setDynamicTrackConfig(ReadableMap map, Promise promise){
        LogUtils.d("JCAuthBridge_performance::", "setDynamicTrackConfig begin");
        LogUtils.d("JCAuthBridge", "setDynamicTrackConfig method triggered");
        if(map == null){
            LogUtils.e("JCAuthBridge", "setDynamicTrackConfig failed, ssoTokenMap is null");
            promise.reject(Constants.CODE_313000, "setDynamicTrackConfig execute failed because of ssoTokenMap is null");
            return;
        }
        // Values are stored as given with no empty check, so a missing key replaces any earlier
        // value with whatever getString returns.
        String mobileTraceId = map.getString("mobileTraceId");
        String loginName = map.getString("loginName");
        String appTraceName  = map.getString("appTraceName");
        String appTraceNameId  = map.getString("appTraceNameId");

        String trackConfigLog = "setDynamicTrackConfig mobileTraceId: " + mobileTraceId + ", loginName: " + loginName;
        LogUtils.d("JCAuthBridge", trackConfigLog);

        GlobalConfig.sharedInstance.setMobileTraceId(mobileTraceId);
        GlobalConfig.sharedInstance.setMobileTraceName(appTraceName);
        GlobalConfig.sharedInstance.setMobileTraceNameId(appTraceNameId);
        GlobalConfig.sharedInstance.setLoginName(loginName);
        LogUtils.d("JCAuthBridge_performance::", "setDynamicTrackConfig end");
        promise.resolve(Boolean.TRUE);
    }
    //endregion

}
