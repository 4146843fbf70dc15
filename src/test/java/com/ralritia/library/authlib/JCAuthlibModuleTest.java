/*
 * Drives JCAuthlibModule through ReactHost under Robolectric, settling one promise at a time with
 * call and asserting on its value or error code, then on the requests AuthServer recorded. setUp
 * builds a fresh host, module and server for each test, so queued steps and issued tokens never
 * carry over. Most tests run start first to point the module at the server and load the server
 * config. Helpers build journey nodes, callbacks and session replies as JSON strings that the
 * server hands back in order; the push helpers build registration URIs and HMAC-signed
 * notification JWTs.
 */
package com.ralritia.library.authlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.ECDSAVerifier;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.ralritia.bet.ReactHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.function.Consumer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** JCAuthBridge's jobs, called as the JavaScript side calls them, against a local sign-in server. */
@RunWith(RobolectricTestRunner.class)
public class JCAuthlibModuleTest {
  ReactHost host;
  JCAuthlibModule module;
  AuthServer server;

  @Before
  public void setUp() throws Exception {
    ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
    host = new ReactHost();
    module = host.module(JCAuthlibModule.class);
    server = new AuthServer();
  }

  @After
  public void tearDown() {
    // Stops each test's server so its port and threads are released.
    server.close();
  }

  /**
   * Hands a fresh TestPromise to the module method and blocks until it settles, so the steps of a
   * test run strictly one after another.
   */
  static ReactHost.TestPromise call(Consumer<Promise> method) {
    ReactHost.TestPromise promise = new ReactHost.TestPromise();
    method.accept(promise);
    return promise.await();
  }

  /**
   * Module config with realm alpha and a 60-second refresh threshold; the timeout string is 5 in
   * most tests and 1 where a 2.5-second server delay must time out.
   */
  static String config(String url, String timeout) {
    return "{\"forgerock_url\":\"" + url + "\",\"forgerock_realm\":\"alpha\",\"forgerock_cookie_name\":\"iPlanetDirectoryPro\","
        + "\"forgerock_timeout\":\"" + timeout + "\",\"forgerock_oauth_client_id\":\"app\","
        + "\"forgerock_oauth_redirect_uri\":\"app://callback\","
        + "\"forgerock_oauth_scope\":\"openid profile hs_txn_ewallet ehs_ciam_fido_enroll\","
        + "\"forgerock_oauth_threshold\":\"60\",\"forgerock_auth_service_name\":\"Login\","
        + "\"forgerock_registration_service_name\":\"Register\"}";
  }

  /**
   * With removeAllScope true, refresh requests send no scope; with false, the other flags drop
   * hs_txn_ewallet and openid but keep ehs_ciam_fido_enroll.
   */
  static JavaOnlyMap serverConfig(boolean removeAllScope) {
    return JavaOnlyMap.of("authJourneyName", "Login", "biometricAuthenticateJourneyName", "BioLogin",
        "applicationId", "app", "channelId", "MOB", "cashOutJourneyName", "CashOut", "deviceModel", "Pixel 8",
        "userAgent", "JCApp/1.0", "authenticatorId", "auth-7", "deviceModelForBinding", "pixel8", "deviceOS", "android",
        "deviceName", "Alice phone", "removeAllScopeForRefreshToken", removeAllScope,
        "removeHSTxnEwalletForRefreshToken", true, "removeOpenIDForRefreshToken", true,
        "removeEHSCiamFidoEnrollForRefreshToken", false);
  }

  /** initSDK against the local server, and the journeys and device set up. */
  void start() {
    call(p -> module.initSDK(config(server.url(), "5"), p));
    call(p -> module.initServerConfig(serverConfig(true), p));
  }

  /**
   * outputs and inputs are raw JSON arrays, and every callback gets _id 0.
   */
  static String callback(String type, String outputs, String inputs) {
    return "{\"type\":\"" + type + "\",\"output\":" + outputs + ",\"input\":" + inputs + ",\"_id\":0}";
  }

  /**
   * A journey step the server returns; its authId comes back on the module's next submit.
   */
  static String node(String authId, String stage, String... callbacks) {
    return "{\"authId\":\"" + authId + "\",\"stage\":\"" + stage + "\",\"header\":\"Sign in\",\"callbacks\":["
        + String.join(",", callbacks) + "]}";
  }

  /**
   * A reply that ends a journey: AuthServer records its tokenId as a session, which lets
   * /authorize then issue a code.
   */
  static String session(String tokenId) {
    return "{\"tokenId\":\"" + tokenId + "\",\"successUrl\":\"/console\",\"realm\":\"/alpha\"}";
  }

  /**
   * A binding step for user u1 with the given challenge and empty inputs for the JWS, device name,
   * device id and client error, which the module fills in.
   */
  static String bindingNode(String challenge) {
    return node("b1", "Bind", callback("DeviceBindingCallback",
        "[{\"name\":\"userId\",\"value\":\"u1\"},{\"name\":\"username\",\"value\":\"alice\"},"
            + "{\"name\":\"authenticationType\",\"value\":\"NONE\"},{\"name\":\"challenge\",\"value\":\"" + challenge + "\"}]",
        "[{\"name\":\"IDToken1jws\",\"value\":\"\"},{\"name\":\"IDToken1deviceName\",\"value\":\"\"},"
            + "{\"name\":\"IDToken1deviceId\",\"value\":\"\"},{\"name\":\"IDToken1clientError\",\"value\":\"\"}]"));
  }

  /**
   * Collects the named inputs of one submitted callback into an object, e.g. {"IDToken1":"alice"}
   * for callback 0 of the username step.
   */
  static JSONObject input(AuthServer.Call call, int callback) throws Exception {
    JSONArray inputs = new JSONObject(call.body).getJSONArray("callbacks").getJSONObject(callback).getJSONArray("input");
    JSONObject out = new JSONObject();
    for (int i = 0; i < inputs.length(); i++) out.put(inputs.getJSONObject(i).getString("name"), inputs.getJSONObject(i).get("value"));
    return out;
  }

  /** A registration journey that binds this device for user u1; the binding JWS the server got. */
  SignedJWT bind() throws Exception {
    // The binding node comes first; the session reply ends the journey once the binding is
    // submitted.
    server.steps.add(bindingNode("bind-challenge"));
    server.steps.add(session("sso-bind"));
    ReactHost.TestPromise bound = call(p -> module.authenticate("Register", "", p));
    assertEquals("sso-bind", ((ReadableMap) bound.value).getString("tokenId"));
    // The /authenticate log is zero-based, so get(1) is the second request, the submit carrying
    // the signed binding.
    return SignedJWT.parse(input(server.calls("/authenticate").get(1), 0).getString("IDToken1jws"));
  }

  @Test
  public void initSdkResolvesAndRejectsEmptyConfig() {
    ReactHost.TestPromise started = call(p -> module.initSDK(config(server.url(), "5"), p));
    assertFalse(started.rejected());
    assertEquals("SDK initialized success", started.value);

    // The empty string is caught and rejected with a code, unlike the partial config below.
    assertEquals("301001", call(p -> module.initSDK("", p)).code);
    // a config without the threshold is not caught: it throws out of the call and settles nothing
    ReactHost.TestPromise bad = new ReactHost.TestPromise();
    try {
      module.initSDK("{\"forgerock_url\":\"" + server.url() + "\"}", bad);
      // Getting here means initSDK returned normally, which this check counts as a failure.
      throw new AssertionError("no exception");
    } catch (NumberFormatException expected) {
      assertFalse(bad.isSettled());
    }
  }

  @Test
  public void serverConfigSsoTokensAndTrackConfigGoOnTheJourneyRequests() throws Exception {
    call(p -> module.initSDK(config(server.url(), "5"), p));
    // Each setup call resolves with TRUE before the journey starts, so the headers checked below
    // come from stored settings.
    assertEquals(Boolean.TRUE, call(p -> module.initServerConfig(serverConfig(true), p)).value);
    assertEquals(Boolean.TRUE, call(p -> module.initSSOToken(JavaOnlyMap.of("ssocaToken", "ca1", "ssoadToken", "ad1", "ssofoToken", "fo1"), p)).value);
    assertEquals(Boolean.TRUE, call(p -> module.setDynamicTrackConfig(JavaOnlyMap.of("mobileTraceId", "trace-1",
        "loginName", "alice", "appTraceName", "login", "appTraceNameId", "n-1"), p)).value);
    String choice = callback("ChoiceCallback",
        "[{\"name\":\"prompt\",\"value\":\"How\"},{\"name\":\"choices\",\"value\":[\"Password\",\"SSOCookie\"]}]",
        "[{\"name\":\"IDToken1\",\"value\":\"0\"}]");
    // The choice node is answered first; the session reply ends the journey after the choice is
    // submitted.
    server.steps.add(node("a1", "Choose", choice));
    server.steps.add(session("sso-1"));

    // The API version 2.1 passed here must reach the server as the API-version header.
    call(p -> module.authenticate("Login", "2.1", p));
    AuthServer.Call first = server.calls("/authenticate").get(0);
    // Realm alpha turns into the nested realms path under the /am base.
    assertEquals("/am/json/realms/root/realms/alpha/authenticate", first.path);
    assertEquals("Login", first.query.get("authIndexValue"));
    assertEquals("true", first.query.get("ForceAuth"));
    assertEquals("MOB", first.header("Channel-Id"));
    assertEquals("Pixel 8", first.header("Device-Model"));
    assertEquals("JCApp/1.0", first.header("User-Agent"));
    assertEquals("2.1", first.header("API-version"));
    assertEquals("trace-1", first.header("Mobile-Trace-Id"));
    assertEquals("login", first.header("App-Trace-Name"));
    assertEquals("n-1", first.header("App-Trace-Name-Id"));
    assertEquals("alice", first.header("Login-Name"));
    // The Login journey sends no transaction id header; interceptorSetDependsOnTheJourney shows
    // the biometric journey does.
    assertNull(first.header("X-ForgeRock-TransactionId"));

    // Submits choice 1, SSOCookie, so the next request carries the SSO cookies.
    call(p -> module.next(JavaOnlyArray.of(choice.replace("\"value\":\"0\"", "\"value\":\"1\"")), p));
    AuthServer.Call second = server.calls("/authenticate").get(1);
    // A continuing request names the tree and stage instead of authIndexValue.
    assertEquals("Login", second.query.get("authTree"));
    assertEquals("Choose", second.query.get("stage"));
    // the journey's API version goes on each of its steps
    assertEquals("2.1", second.header("API-version"));
    // Login-Name is sent on the first request only.
    assertNull(second.header("Login-Name"));
    String cookies = second.header("Cookie");
    // The ca, ad and fo tokens given to initSSOToken each become a cookie of their own name.
    assertTrue(cookies, cookies.contains("HKJCSSOAD=ad1") && cookies.contains("HKJCSSOCA=ca1") && cookies.contains("HKJCSSOFO=fo1"));
  }

  @Test
  public void loginJourneyResolvesNodeThenAccessToken() throws Exception {
    start();
    String name = callback("NameCallback", "[{\"name\":\"prompt\",\"value\":\"User Name\"}]", "[{\"name\":\"IDToken1\",\"value\":\"\"}]");
    String password = callback("PasswordCallback", "[{\"name\":\"prompt\",\"value\":\"Password\"}]", "[{\"name\":\"IDToken2\",\"value\":\"\"}]");
    server.steps.add(node("a1", "UsernamePassword", name, password));
    server.steps.add(session("sso-1"));

    // While a node is still open, the promise resolves with the node, not a token.
    ReadableMap node = (ReadableMap) call(p -> module.authenticate("Login", "", p)).value;
    assertEquals("a1", node.getString("authId"));
    assertEquals("Login", node.getString("authServiceId"));
    assertEquals("UsernamePassword", node.getString("stage"));
    assertEquals("Sign in", node.getString("header"));
    ReadableArray raw = node.getArray("rawCallbacks");
    assertEquals(2, raw.size());
    assertEquals("NameCallback", new JSONObject(raw.getString(0)).getString("type"));

    // Replaces each callback's one empty input value with the user's entry.
    JavaOnlyArray filled = JavaOnlyArray.of(name.replace("\"value\":\"\"}]", "\"value\":\"alice\"}]"),
        password.replace("\"value\":\"\"}]", "\"value\":\"secret\"}]"));
    // The session reply ends the journey; the promise then resolves with the SSO token together
    // with the at-1 token set from the code exchange.
    ReactHost.TestPromise done = call(p -> module.next(filled, p));
    assertFalse(String.valueOf(done.message), done.rejected());
    ReadableMap token = (ReadableMap) done.value;
    assertEquals("sso-1", token.getString("tokenId"));
    assertEquals("at-1", token.getString("accessToken"));
    assertEquals("rt-1", token.getString("refreshToken"));
    assertEquals("id-1", token.getString("idToken"));
    assertEquals("Bearer", token.getString("tokenType"));
    assertEquals("openid profile", token.getString("scope"));
    // expiresIn is AuthServer's default of 3600; expiration is written as a UTC instant ending in
    // Z.
    assertEquals(3600, token.getDouble("expiresIn"), 0);
    assertTrue(token.getString("expiration").endsWith("Z"));

    // Request 1 is the submit of the filled node, which echoes authId a1.
    AuthServer.Call submitted = server.calls("/authenticate").get(1);
    assertEquals("a1", new JSONObject(submitted.body).getString("authId"));
    assertEquals("alice", input(submitted, 0).getString("IDToken1"));
    assertEquals("secret", input(submitted, 1).getString("IDToken2"));
  }

  @Test
  public void bindThenSignJourneysProveTheDeviceKey() throws Exception {
    start();
    // The binding JWS carries its public key as a JWK in the header, so it checks both itself and
    // the later proof.
    SignedJWT binding = bind();
    ECKey key = (ECKey) binding.getHeader().getJWK();
    assertTrue(binding.verify(new ECDSAVerifier(key)));
    assertEquals("u1", binding.getJWTClaimsSet().getSubject());
    assertEquals("bind-challenge", binding.getJWTClaimsSet().getStringClaim("challenge"));
    JSONObject bindInputs = input(server.calls("/authenticate").get(1), 0);
    // The device name input is itself JSON, built from the channel id and device name in the
    // server config.
    assertEquals("MOB", new JSONObject(bindInputs.getString("IDToken1deviceName")).getString("channel_id"));
    assertEquals("Alice phone", new JSONObject(bindInputs.getString("IDToken1deviceName")).getString("device_name"));

    // A signing step for the bound user; the module must answer with a JWS made with the key
    // stored at binding.
    server.steps.add(node("s1", "Sign", callback("DeviceSigningVerifierCallback",
        "[{\"name\":\"userId\",\"value\":\"u1\"},{\"name\":\"challenge\",\"value\":\"sign-challenge\"}]",
        "[{\"name\":\"IDToken1jws\",\"value\":\"\"},{\"name\":\"IDToken1clientError\",\"value\":\"\"}]")));
    server.steps.add(session("sso-2"));
    ReactHost.TestPromise signed = call(p -> module.authenticate("Login", "", p));
    assertEquals("sso-2", ((ReadableMap) signed.value).getString("tokenId"));
    // Requests 0 and 1 are the binding journey and 2 and 3 the signing journey, so get(3) holds
    // the proof.
    SignedJWT proof = SignedJWT.parse(input(server.calls("/authenticate").get(3), 0).getString("IDToken1jws"));
    assertTrue(proof.verify(new ECDSAVerifier(key)));
    // The matching kid shows that the signing key is the one stored at binding.
    assertEquals(key.getKeyID(), proof.getHeader().getKeyID());
    assertEquals("sign-challenge", proof.getJWTClaimsSet().getStringClaim("challenge"));
  }

  @Test
  public void getAccessTokenThenLogout() throws Exception {
    start();
    // A journey that ends on its first reply; the sign-in itself already fetches at-1.
    server.steps.add(session("sso-1"));
    call(p -> module.authenticate("Login", "", p));

    // at-1 has 3600 seconds left, beyond the 60-second threshold, so it is returned without a
    // second token request.
    ReactHost.TestPromise token = call(module::getAccessToken);
    assertEquals("at-1", ((ReadableMap) token.value).getString("accessToken"));
    assertEquals(1, server.calls("/access_token").size());

    // logout returns before the server has seen everything, so the revoke and logout requests are
    // awaited.
    module.logout();
    // Once logged out no token is held, and getAccessToken rejects with 399004.
    assertEquals("399004", call(module::getAccessToken).code);
    // The refresh token rt-1 is the one revoked.
    assertEquals("rt-1", server.await(c -> c.path.endsWith("/token/revoke")).form().get("token"));
    AuthServer.Call logout = server.await(c -> c.path.endsWith("/sessions"));
    assertEquals("logout", logout.query.get("_action"));
    assertTrue(logout.header("Cookie").contains("iPlanetDirectoryPro=sso-1"));
  }

  @Test
  public void getAuthPkceGivesAnS256Pair() throws Exception {
    // Needs neither initSDK nor the server.
    ReadableMap pkce = (ReadableMap) call(module::getAuthPKCE).value;
    String verifier = pkce.getString("codeVerifier");
    // 86 is the length of 64 bytes in unpadded base64url, and 22 that of 16 bytes.
    assertEquals(86, verifier.length());
    assertEquals(22, pkce.getString("state").length());
    assertEquals("S256", pkce.getString("codeChallengeMethod"));
    // The challenge must be S256 of the verifier, the same check AuthServer makes at the code
    // exchange.
    assertEquals(Base64.getUrlEncoder().withoutPadding().encodeToString(
        MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII))), pkce.getString("codeChallenge"));
  }

  /**
   * URL-safe and unpadded, the form the push URI and JWT claims carry.
   */
  static String base64url(byte[] bytes) {
    return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
  }

  /**
   * The expected push response: HMAC-SHA256 of the challenge bytes under the shared secret, in
   * standard padded Base64 rather than base64url.
   */
  static String hmac(byte[] secret, byte[] challenge) throws Exception {
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(secret, "HmacSHA256"));
    return Base64.getEncoder().encodeToString(mac.doFinal(challenge));
  }

  /**
   * A registration URI whose registration and authentication endpoints point at this test's
   * server, percent-encoded as query values.
   */
  String pushUri(byte[] secret, byte[] challenge) throws Exception {
    return "pushauth://push/HKJC:alice?secret=" + base64url(secret) + "&challenge=" + base64url(challenge) + "&messageId=reg-1"
        + "&registration=" + URLEncoder.encode(server.url() + "/push/register", "UTF-8")
        + "&authentication=" + URLEncoder.encode(server.url() + "/push/auth", "UTF-8");
  }

  /**
   * Signs with HS256 under secret; the claim challenge is always base64url of push-challenge, and
   * signing with another secret gives a message the module must refuse.
   */
  static JavaOnlyMap push(byte[] secret, String mechanismUid, String pushType) throws Exception {
    SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256), new JWTClaimsSet.Builder()
        .claim("mechanismUid", mechanismUid).claim("challenge", base64url("push-challenge".getBytes()))
        .claim("pushType", pushType).build());
    jwt.sign(new MACSigner(secret));
    // message carries the serialized JWT; messageId msg-1 comes back in the /push/auth body.
    return JavaOnlyMap.of("google.to", "sender", "messageId", "msg-1", "message", jwt.serialize());
  }

  @Test
  public void pushAuthenticatorRegistersAndAnswersNotifications() throws Exception {
    start();
    // 32 bytes, the 256-bit minimum that an HS256 secret needs.
    byte[] secret = "0123456789abcdef0123456789abcdef".getBytes();
    byte[] challenge = "registration-challenge".getBytes();
    String uri = pushUri(secret, challenge);
    assertEquals(Boolean.TRUE, call(p -> module.createMechanismFromUri(uri, p)).value);
    // scanning the same code again replaces the account's push mechanism
    ReactHost.TestPromise again = call(p -> module.createMechanismFromUri(uri, p));
    assertFalse(String.valueOf(again.message), again.rejected());
    // get(1) is the second registration, from the repeated scan.
    AuthServer.Call registration = server.calls("/push/register").get(1);
    JSONObject registered = new JSONObject(registration.body);
    assertEquals(hmac(secret, challenge), registered.getString("response"));
    assertEquals("reg-1", registered.getString("messageId"));
    // The mechanismUid the module registered, used below to address notifications to it.
    String uid = registered.getString("mechanismUid");

    // The answer the module must send: HMAC of the notification's challenge under the shared
    // secret.
    String expected = hmac(secret, "push-challenge".getBytes());
    JavaOnlyMap notification = push(secret, uid, "default");
    assertEquals(Boolean.TRUE, call(p -> module.notificationAccept(notification, p)).value);
    JSONObject accepted = new JSONObject(server.calls("/push/auth").get(0).body);
    assertEquals("msg-1", accepted.getString("messageId"));
    assertEquals(expected, accepted.getString("response"));
    assertFalse(accepted.getBoolean("deny"));

    // A deny posts to the same endpoint with deny set to true.
    assertEquals(Boolean.TRUE, call(p -> module.notificationDeny(notification, p)).value);
    assertTrue(new JSONObject(server.calls("/push/auth").get(1).body).getBoolean("deny"));

    // no Play services on this device: registering for notifications says so and still resolves
    Object registered2 = call(p -> module.registerForRemoteNotifications("fcm-token", p)).value;
    assertTrue(String.valueOf(registered2).startsWith("checkGooglePlayServiceExist failed"));
  }

  @Test
  public void deviceIdNamesAndBindingKeys() throws Exception {
    start();
    String id = (String) call(module::getDeviceId).value;
    assertFalse(id.isEmpty());
    assertEquals(id, call(module::getDeviceId).value);

    // With no device_name setting present, the name comes back as unknown.
    assertEquals("unknown", call(module::getAndroidDeviceName).value);
    Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), "device_name", "Alice phone");
    assertEquals("Alice phone", call(module::getAndroidDeviceName).value);
    assertEquals("unknown", call(module::getXiaoMiDeviceName).value);
    // This name is read from a system property rather than from Settings.
    ShadowSystemProperties.override("persist.sys.device_name", "Mi 11");
    assertEquals("Mi 11", call(module::getXiaoMiDeviceName).value);

    // Binding stores one key for u1, whose kid the listing must match.
    String kid = bind().getHeader().getKeyID();
    // getUserKeys declares a checked exception, so the lambda wraps it.
    ReadableArray keys = (ReadableArray) call(p -> {
      try {
        module.getUserKeys(p);
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    }).value;
    assertEquals(1, keys.size());
    assertEquals("u1", keys.getMap(0).getString("userId"));
    assertEquals("alice", keys.getMap(0).getString("userName"));
    assertEquals(kid, keys.getMap(0).getString("kid"));
    assertEquals("NONE", keys.getMap(0).getString("authType"));

    module.deleteLocalBindingKeys();
    // The server receives a DELETE for the binding by kid; the local keys clear after the call
    // returns, hence the polling below.
    AuthServer.Call deleted = server.await(c -> c.method.equals("DELETE"));
    assertEquals("/am/json/realms/root/realms/alpha/users/u1/devices/2fa/binding/" + kid, deleted.path);
    // Polls up to 5 seconds for the local key list to empty.
    for (int i = 0; i < 100 && userKeys() > 0; i++) Thread.sleep(50);
    assertEquals(0, userKeys());
  }

  /**
   * Reads the current key count through the module, blocking on the promise.
   */
  int userKeys() throws Exception {
    ReactHost.TestPromise p = new ReactHost.TestPromise();
    module.getUserKeys(p);
    return ((ReadableArray) p.await().value).size();
  }

  // The rules the jobs rest on

  @Test
  public void refreshTokenRequestDropsOrTrimsTheScope() throws Exception {
    server.expiresIn = 30; // within the 60-second threshold: each getAccessToken refreshes
    start();
    server.steps.add(session("sso-1"));
    call(p -> module.authenticate("Login", "", p));

    // at-1 was issued with 30 seconds left, so this call redeems rt-1 and gets at-2.
    assertEquals("at-2", ((ReadableMap) call(module::getAccessToken).value).getString("accessToken"));
    java.util.Map<String, String> refresh = server.calls("/access_token").get(1).form();
    assertEquals("refresh_token", refresh.get("grant_type"));
    assertEquals("rt-1", refresh.get("refresh_token"));
    // With removeAllScope true, the refresh request has no scope field.
    assertFalse(refresh.containsKey("scope"));

    // With removeAllScope false, openid and hs_txn_ewallet are dropped from openid profile
    // hs_txn_ewallet ehs_ciam_fido_enroll, leaving profile ehs_ciam_fido_enroll.
    call(p -> module.initServerConfig(serverConfig(false), p));
    // The second refresh redeems rt-2 for at-3.
    assertEquals("at-3", ((ReadableMap) call(module::getAccessToken).value).getString("accessToken"));
    assertEquals("profile ehs_ciam_fido_enroll", server.calls("/access_token").get(2).form().get("scope"));
  }

  @Test
  public void interceptorSetDependsOnTheJourney() throws Exception {
    start();
    // SSO tokens are set, so their absence below comes from the journey rule and not from missing
    // tokens.
    call(p -> module.initSSOToken(JavaOnlyMap.of("ssocaToken", "ca1", "ssoadToken", "ad1", "ssofoToken", "fo1"), p));
    String choice = callback("ChoiceCallback", "[{\"name\":\"choices\",\"value\":[\"Password\",\"SSOCookie\"]}]",
        "[{\"name\":\"IDToken1\",\"value\":\"1\"}]");
    // Three choice nodes, one for each of the three biometric requests; none of them ends a
    // journey.
    for (int i = 0; i < 3; i++) server.steps.add(node("c" + i, "Choose", choice));

    // the biometric journey: one transaction id a journey, the authenticator id, and no SSO cookies
    call(p -> module.authenticate("BioLogin", "", p));
    call(p -> module.next(JavaOnlyArray.of(choice), p));
    call(p -> module.authenticate("biologin", "", p));
    java.util.List<AuthServer.Call> steps = server.calls("/authenticate");
    // 36 characters, the length of a UUID string.
    String transaction = steps.get(0).header("X-ForgeRock-TransactionId");
    assertEquals(36, transaction.length());
    assertEquals(transaction, steps.get(1).header("X-ForgeRock-TransactionId"));
    assertFalse(transaction.equals(steps.get(2).header("X-ForgeRock-TransactionId")));
    assertEquals("auth-7", steps.get(1).header("Authenticator-Id"));
    // Even with SSOCookie picked, the biometric journey sends no SSO cookies.
    assertNull(steps.get(1).header("Cookie"));

    // the auth journey: SSO cookies only when the SSOCookie choice is picked
    server.steps.add(node("c3", "Choose", choice));
    call(p -> module.authenticate("Login", "", p));
    // Submits choice 0, Password; requests 0 to 2 were biometric and 3 is the Login start, so this
    // submit is request 4.
    call(p -> module.next(JavaOnlyArray.of(choice.replace("\"value\":\"1\"", "\"value\":\"0\"")), p));
    AuthServer.Call password = server.calls("/authenticate").get(4);
    assertNull(password.header("X-ForgeRock-TransactionId"));
    assertNull(password.header("Cookie"));
  }

  @Test
  public void failuresRejectWithTheModulesCodes() throws Exception {
    start();
    // Only authIndexValue Expired gets the timed-out message, which maps to 399001; every other
    // request falls through to the built-in answers.
    server.hook = c -> c.path.endsWith("/authenticate") && c.query.containsKey("authIndexValue")
        && "Expired".equals(c.query.get("authIndexValue")) ? new AuthServer.Reply(401, "{\"message\":\"Session has timed out\"}", null) : null;
    assertEquals("300002", call(p -> module.authenticate("Login", "", p)).code); // no step queued: Login failure
    assertEquals("399001", call(p -> module.authenticate("Expired", "", p)).code);

    // the journey ends but the session gets no tokens
    server.hook = c -> c.path.endsWith("/authorize") ? new AuthServer.Reply(400, "{}", null) : null;
    // The session is recorded, but /authorize is hooked to 400, so no code is issued and the
    // result is 300001.
    server.steps.add(session("sso-1"));
    assertEquals("300001", call(p -> module.authenticate("Login", "", p)).code);

    // A 2.5-second delay on each /authenticate outlasts the 1-second timeout set next, giving
    // 399003.
    server.hook = c -> {
      if (c.path.endsWith("/authenticate")) Thread.sleep(2500);
      return null;
    };
    call(p -> module.initSDK(config(server.url(), "1"), p));
    assertEquals("399003", call(p -> module.authenticate("Login", "", p)).code);

    // Clears the hook and restores the 5-second timeout; the 30-second expiry makes getAccessToken
    // contact the server.
    server.hook = c -> null;
    server.expiresIn = 30;
    call(p -> module.initSDK(config(server.url(), "5"), p));
    server.steps.add(session("sso-2"));
    call(p -> module.authenticate("Login", "", p));
    // With the server stopped, both the refresh and a new journey fail to connect and reject with
    // 399002.
    server.close();
    assertEquals("399002", call(module::getAccessToken).code);
    assertEquals("399002", call(p -> module.authenticate("Login", "", p)).code);
  }

  @Test
  public void callsWithoutWhatTheyNeedAreRejected() throws Exception {
    // With no SDK started and no node open, next, sign and bind reject with their 000 codes.
    assertEquals("302000", call(p -> module.next(JavaOnlyArray.of("{}"), p)).code);
    assertEquals("305000", call(module::sign).code);
    assertEquals("304000", call(module::bind).code);
    start();
    // Started but not signed in, so there is no token to return.
    assertEquals("399004", call(module::getAccessToken).code);
    // A node with only a name callback: sign and bind find nothing to answer and reject with their
    // 001 codes.
    server.steps.add(node("a1", "Name", callback("NameCallback", "[]", "[{\"name\":\"IDToken1\",\"value\":\"\"}]")));
    call(p -> module.authenticate("Login", "", p));
    assertEquals("305001", call(module::sign).code);
    assertEquals("304001", call(module::bind).code);
    // Input that is not JSON fails to parse, giving 302001.
    assertEquals("302001", call(p -> module.next(JavaOnlyArray.of("not json"), p)).code);

    JavaOnlyMap config = serverConfig(true);
    // One empty field, channelId, rejects the whole server config.
    config.putString("channelId", "");
    assertEquals("311000", call(p -> module.initServerConfig(config, p)).code);
    // Only one of the three SSO tokens is given.
    assertEquals("312000", call(p -> module.initSSOToken(JavaOnlyMap.of("ssocaToken", "ca1"), p)).code);
    assertEquals("313000", call(p -> module.setDynamicTrackConfig(null, p)).code);
    assertEquals("303002", call(p -> module.createMechanismFromUri("", p)).code);
    assertEquals("307000", call(p -> module.notificationAccept(null, p)).code);
    assertEquals("308000", call(p -> module.notificationDeny(null, p)).code);
  }

  @Test
  public void pushCodesAndMessagesTheClientCannotTakeAreRejected() throws Exception {
    start();
    byte[] secret = "0123456789abcdef0123456789abcdef".getBytes();
    // A 403 at registration and a URI that is not a push URI both give 303001.
    server.hook = c -> c.path.endsWith("/push/register") ? new AuthServer.Reply(403, "{}", null) : null;
    String uri = pushUri(secret, "c".getBytes());
    assertEquals("303001", call(p -> module.createMechanismFromUri(uri, p)).code);
    assertEquals("303001", call(p -> module.createMechanismFromUri("otpauth://totp/HKJC:alice", p)).code);
    server.hook = c -> null;
    // With the hook cleared this registration succeeds; it is get(1), since get(0) was the refused
    // attempt.
    call(p -> module.createMechanismFromUri(uri, p));
    String uid = new JSONObject(server.calls("/push/register").get(1).body).getString("mechanismUid");

    // A message signed with the wrong secret, or one naming an unknown mechanism, is refused with
    // 307001 or 308001.
    JavaOnlyMap forged = push("another secret of thirty-two byte".getBytes(), uid, "default");
    assertEquals("307001", call(p -> module.notificationAccept(forged, p)).code);
    assertEquals("308001", call(p -> module.notificationDeny(forged, p)).code);
    JavaOnlyMap unknown = push(secret, "no-such-mechanism", "default");
    assertEquals("307001", call(p -> module.notificationAccept(unknown, p)).code);
    // Accepting a message whose pushType is challenge gives 307003.
    JavaOnlyMap challenge = push(secret, uid, "challenge");
    assertEquals("307003", call(p -> module.notificationAccept(challenge, p)).code);
    // A 410 from the authentication endpoint gives 307002 on accept and 308002 on deny.
    server.hook = c -> c.path.endsWith("/push/auth") ? new AuthServer.Reply(410, "{}", null) : null;
    JavaOnlyMap accepted = push(secret, uid, "default");
    assertEquals("307002", call(p -> module.notificationAccept(accepted, p)).code);
    assertEquals("308002", call(p -> module.notificationDeny(accepted, p)).code);
  }
}
