/*
 * Exercises the biometric React Native module through the promise-based calls JavaScript makes,
 * with a FingerprintFixture supplying the fingerprint sensor, the enrolled prints and the HTTP
 * replies. setUp gives each test a fresh fixture and module. The call helper hands a method a new
 * TestPromise and returns it once settled, so assertions read its value, message or code. Most
 * tests run initSdk first, because calls made before it reject or answer differently. register
 * adds a key the way the app does, and later checks read the registration state, the
 * enrolment-change flag and the FIDO| rejection messages that follow from it.
 */
package com.ralritia.library.biometric;

import static com.ralritia.biometrics.FingerprintFixture.APP_ID;
import static com.ralritia.biometrics.FingerprintFixture.settled;
import static com.ralritia.biometrics.FingerprintFixture.txn;
import static com.ralritia.biometrics.FingerprintFixture.uafRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.hardware.biometrics.BiometricPrompt;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;
import com.ralritia.bet.ReactHost;
import com.ralritia.bet.ReactHost.TestPromise;
import com.ralritia.biometrics.FingerprintFixture;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowBuild;

import java.util.Map;

/** The JCBiometric jobs as the JavaScript side calls them, through the module MainApplication registers. */
@RunWith(RobolectricTestRunner.class)
public class JCBiometricModuleTest {
  /**
   * Built anew for each test; tests change its enrolled fingerprint count and hardware presence,
   * answer prompts through touchSensor or captureScreen, and set server replies with reply.
   */
  private FingerprintFixture device;
  private JCBiometricModule module;

  @Before
  public void setUp() throws Exception {
    ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
    device = new FingerprintFixture();
    module = new ReactHost().module(JCBiometricModule.class);
  }

  @After
  public void tearDown() throws Exception {
    device.close();
  }

  /**
   * Gives the method a new TestPromise and returns it only after passing it through settled, so
   * one line both calls and reads the result; it suits calls with no prompt to answer, while
   * prompt flows create their own TestPromise, drive the sensor and then call settled.
   */
  private TestPromise call(java.util.function.Consumer<TestPromise> method) {
    TestPromise promise = new TestPromise();
    method.accept(promise);
    return settled(promise);
  }

  /**
   * initSDK with the fixture's APP_ID must resolve true; callsBeforeInitSettle shows how calls
   * answer when this step is skipped.
   */
  private void initSdk() {
    assertEquals(true, call(p -> module.initSDK(APP_ID, p)).value);
  }

  /** Registers a key through registerBiometric and notifyUaf, as the app does with its server in between. */
  private String register() {
    TestPromise registered = new TestPromise();
    // This promise cannot settle until the prompt is answered, so it is created here rather than
    // through call, and touchSensor answers the prompt before settled is read.
    module.registerBiometric(uafRequest("Reg"), registered);
    device.touchSensor();
    String response = (String) settled(registered).value;
    // With 1200 the module keeps the key and getDeviceRegistered turns true;
    // registrationTheServerRefusesIsNotKept passes 1500 and the key is not kept.
    call(p -> module.notifyUaf(response, 1200, p));
    return response;
  }

  @Test
  public void initSdkSetsAppIdAndLanguage() {
    initSdk();
    register();
    // Registration follows the FIDO app id: under another facets id the same key does not count as
    // registered, and switching back to APP_ID finds it again.
    assertEquals(true, call(p -> module.setFidoAppId("https://other.example/facets", p)).value);
    assertEquals(false, call(module::getDeviceRegistered).value);
    call(p -> module.setFidoAppId(APP_ID, p));
    assertEquals(true, call(module::getDeviceRegistered).value);
    // AppCompat sets the app's locales through the delegate of a running activity.
    Robolectric.buildActivity(AppCompatActivity.class).setup();
    // The true argument sets the application locales so that their language tags read zh.
    module.setLang(true);
    assertEquals("zh", AppCompatDelegate.getApplicationLocales().toLanguageTags());
  }

  @Test
  public void initSdkOnRootedDeviceResolvesWithItsHealthCheck() {
    // With the build tags set to test-keys the module reports the device jailbroken, and
    // preflightRegister rejects with DEVICE_JAILBROKEN even though supported is true.
    ShadowBuild.setTags("test-keys");
    initSdk();
    assertEquals(true, call(module::getDeviceJailbroken).value);
    assertEquals("FIDO|ERROR/DEVICE_JAILBROKEN",
        call(p -> module.preflightRegister(true, new JavaOnlyArray(), p)).message);
  }

  @Test
  public void callsBeforeInitSettle() {
    // Before initSDK, calls that need the SDK reject with this message, while getDeviceDeactivated
    // still resolves and reports true.
    assertEquals("please call the initFidoSdk method first", call(module::resetBiometric).message);
    assertEquals("please call the initFidoSdk method first", call(p -> module.authenticate(uafRequest("Auth"), p)).message);
    assertEquals(true, call(module::getDeviceDeactivated).value);
  }

  @Test
  public void sdkCallsThatThrowRejectAsBiometricFailures() {
    // Without initSDK these two calls reject with the code biometric_failure.
    assertEquals("biometric_failure", call(p -> module.authenticateBiometric(uafRequest("Auth"), "", p)).code);
    assertEquals("biometric_failure", call(p -> module.deregisterBiometric(uafRequest("Dereg"), p)).code);
  }

  @Test
  public void deviceChecks() {
    initSdk();
    // The first argument decides the answer here: true resolves the sensor type TOUCH, false
    // resolves false.
    assertEquals("TOUCH", call(p -> module.getBiometricType(true, new JavaOnlyArray(), p)).value);
    assertEquals(false, call(p -> module.getBiometricType(false, new JavaOnlyArray(), p)).value);
    assertEquals(true, call(p -> module.getDeviceSupported(true, new JavaOnlyArray(), p)).value);
    assertEquals(false, call(module::getDeviceDeactivated).value);
    // getDeviceId answers the platform's ANDROID_ID secure setting.
    assertEquals(Settings.Secure.getString(device.app.getContentResolver(), Settings.Secure.ANDROID_ID),
        call(module::getDeviceId).value);
    assertEquals(false, call(module::getDeviceJailbroken).value);
    assertEquals(false, call(module::getDeviceLocked).value);
    assertEquals(false, call(module::getDeviceUserDenied).value);

    // With no enrolled fingerprints the device reads as deactivated; once the hardware is not
    // detected it also reads as unsupported.
    device.sensor.setDefaultFingerprints(0);
    assertEquals(true, call(module::getDeviceDeactivated).value);
    device.sensor.setIsHardwareDetected(false);
    assertEquals(false, call(p -> module.getDeviceSupported(true, new JavaOnlyArray(), p)).value);
  }

  @Test
  public void keyStateFollowsRegistrationAndEnrolment() throws Exception {
    initSdk();
    // getAuthId is null until a key has been registered.
    assertEquals(null, call(module::getAuthId).value);
    register();
    assertNotNull(call(module::getAuthId).value);
    assertEquals(true, call(module::getDeviceRegistered).value);
    assertEquals(false, call(module::getIsDeviceBiometricChanged).value);

    // Once raised, the changed flag stays: removing every fingerprint sets it, and enrolling one
    // again does not clear it.
    device.sensor.setDefaultFingerprints(0);
    assertEquals(true, call(module::getIsDeviceBiometricChanged).value);
    device.sensor.setDefaultFingerprints(1);
    assertEquals(true, call(module::getIsDeviceBiometricChanged).value);
  }

  @Test
  public void enrollingAnotherFingerprintInvalidatesTheKey() {
    initSdk();
    register();
    // A second fingerprint enrolled after registration sets the changed flag, and
    // authenticateBiometric then rejects with DEVICE_PERMANENTLY9.
    device.sensor.setDefaultFingerprints(2);
    assertEquals(true, call(module::getIsDeviceBiometricChanged).value);
    assertEquals("FIDO|ERROR/DEVICE_PERMANENTLY9", call(p -> module.authenticateBiometric(uafRequest("Auth"), "", p)).message);
  }

  @Test
  public void preflightRegisterRejectsInOrder() {
    JavaOnlyArray none = new JavaOnlyArray();
    initSdk();
    // Each rejection comes from one condition: supported false gives DEVICE_UNSUPPORTED, an
    // existing registration gives DEVICE_REGISTERED, and the rooted test gives DEVICE_JAILBROKEN.
    assertEquals(true, call(p -> module.preflightRegister(true, none, p)).value);
    assertEquals("FIDO|ERROR/DEVICE_UNSUPPORTED", call(p -> module.preflightRegister(false, none, p)).message);
    register();
    assertEquals("FIDO|ERROR/DEVICE_REGISTERED", call(p -> module.preflightRegister(true, none, p)).message);
  }

  @Test
  public void registerAuthenticateDeregisterAndReset() throws Exception {
    initSdk();
    TestPromise registered = new TestPromise();
    module.registerBiometric(uafRequest("Reg"), registered);
    // Here the prompt is answered through ShadowBiometricPrompt after captureScreen, which also
    // lets the test read the title of the prompt that registration shows.
    device.captureScreen();
    assertEquals("Set up fingerprint login", ShadowBiometricPrompt.getCurrentPrompt().getTitle());
    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
    // The resolved value is a JSON array of UAF messages; the first one's header.op names the
    // operation, Reg here and Auth below.
    JSONObject response = new JSONArray((String) settled(registered).value).getJSONObject(0);
    assertEquals("Reg", response.getJSONObject("header").getString("op"));
    call(p -> module.notifyUaf(response.toString(), 1200, p));
    assertEquals(true, call(module::getDeviceRegistered).value);

    TestPromise authenticated = new TestPromise();
    module.authenticate(uafRequest("Auth"), authenticated);
    device.captureScreen();
    assertEquals("Log in with fingerprint", ShadowBiometricPrompt.getCurrentPrompt().getTitle());
    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
    JSONObject auth = new JSONArray((String) settled(authenticated).value).getJSONObject(0);
    assertEquals("Auth", auth.getJSONObject("header").getString("op"));

    TestPromise biometric = new TestPromise();
    // authenticateBiometric resolves with a string containing UAFV1TLV, the FIDO UAF assertion
    // scheme name.
    module.authenticateBiometric(uafRequest("Auth"), "", biometric);
    device.touchSensor();
    assertTrue(((String) settled(biometric).value).contains("UAFV1TLV"));

    // deregisterBiometric removes the key; registering again and then calling resetBiometric shows
    // that reset removes it too.
    assertEquals(true, call(p -> module.deregisterBiometric(uafRequest("Dereg"), p)).value);
    assertEquals(false, call(module::getDeviceRegistered).value);
    register();
    assertEquals(true, call(module::resetBiometric).value);
    assertEquals(false, call(module::getDeviceRegistered).value);
  }

  @Test
  public void sdkFailuresMapToTheModulesCodes() {
    initSdk();
    // Before any key exists authenticateBiometric rejects with GENERIC5, and a request that is not
    // UAF makes registerBiometric reject with GENERIC6.
    assertEquals("FIDO|ERROR/GENERIC5", call(p -> module.authenticateBiometric(uafRequest("Auth"), "", p)).message);
    assertEquals("FIDO|ERROR/GENERIC6", call(p -> module.registerBiometric("not uaf", p)).message);
    register();

    TestPromise cancelled = new TestPromise();
    module.authenticateBiometric(uafRequest("Auth"), "", cancelled);
    device.captureScreen();
    // A user cancel resolves rather than rejects, with FIDO|CANCEL/REGISTER as the value.
    ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled");
    assertEquals("FIDO|CANCEL/REGISTER", settled(cancelled).value);

    TestPromise locked = new TestPromise();
    module.authenticateBiometric(uafRequest("Auth"), "", locked);
    device.captureScreen();
    // Lockout rejects with DEVICE_TERMINATED and carries over: the next authenticate rejects with
    // the bare message 16 without any prompt being answered.
    ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "locked");
    assertEquals("FIDO|ERROR/DEVICE_TERMINATED", settled(locked).message);
    assertEquals("16", call(p -> module.authenticate(uafRequest("Auth"), p)).message);
  }

  @Test
  public void registrationTheServerRefusesIsNotKept() {
    initSdk();
    TestPromise registered = new TestPromise();
    module.registerBiometric(uafRequest("Reg"), registered);
    device.touchSensor();
    // The same flow as register, but 1500 in place of 1200 means the module does not keep the key.
    call(p -> module.notifyUaf((String) settled(registered).value, 1500, p));
    assertEquals(false, call(module::getDeviceRegistered).value);
  }

  @Test
  public void registerByNativeRunsBothServerSteps() {
    // /reg answers with session s1, challenge c1 and a UAF registration request; /enroll answers
    // with fidoResponseCode 1200, the code that keeps the key in notifyUaf.
    device.reply("/reg", txn("ErrCode=\"0\" SessionId=\"s1\" ClientIP=\"10.0.0.1\"",
        "challengeID", "c1", "fidoRegistrationRequest", uafRequest("Reg"), "FIDOStatusCode", "200"));
    device.reply("/enroll", txn("ErrCode=\"0\"", "FIDOStatusCode", "201", "fidoResponseCode", "1200"));
    initSdk();
    TestPromise promise = new TestPromise();
    // One call runs /reg, the fingerprint prompt and /enroll; touchSensor answers the prompt in
    // the middle, and the promise resolves true only after enrolment.
    module.registerByNative(device.url("/reg"), device.url("/enroll"), "en", "web1", false, promise);
    device.touchSensor();
    assertEquals(true, settled(promise).value);
    assertEquals("web1", device.request("/reg").get("UserID"));
    // No Android ID here: an empty value is sent empty, not as the text "null".
    assertEquals("", device.request("/reg").get("DeviceID"));
    Map<String, String> enroll = device.request("/enroll");
    // Values from the /reg reply are carried into /enroll: c1 as challengeID, the SessionId
    // attribute s1 as SessionID, and the signed Reg response as fidoRegistrationResponse.
    assertEquals("c1", enroll.get("challengeID"));
    assertEquals("s1", enroll.get("SessionID"));
    assertTrue(enroll.get("fidoRegistrationResponse").contains("\"op\":\"Reg\""));
    assertEquals(true, call(module::getDeviceRegistered).value);
  }

  @Test
  public void registerByNativeRejectsEachStage() {
    TestPromise early = call(p -> module.registerByNative(device.url("/reg"), device.url("/enroll"), "en", "w", false, p));
    // The text before | names the stage that failed: SDKFidoRegistration before init, Registration
    // for the /reg call, FidoRegistration for the UAF step after it.
    assertEquals("SDKFidoRegistration|please call the initFidoSdk method first", early.message);
    initSdk();
    // With no reply set for /reg the call rejects with the network message; a reply with a nonzero
    // ErrCode passes its ErrMsg through.
    assertEquals("Registration|Network error. Please check your connection and try again.",
        call(p -> module.registerByNative(device.url("/reg"), device.url("/enroll"), "en", "w", false, p)).message);
    device.reply("/reg", txn("ErrCode=\"12\" ErrMsg=\"Account locked\""));
    assertEquals("Registration|Account locked",
        call(p -> module.registerByNative(device.url("/reg"), device.url("/enroll"), "en", "w", false, p)).message);
    // ErrCode 0 with FIDOStatusCode 500 fails at the FIDO stage, so the test checks only the start
    // of the message.
    device.reply("/reg", txn("ErrCode=\"0\"", "FIDOStatusCode", "500"));
    assertTrue(call(p -> module.registerByNative(device.url("/reg"), device.url("/enroll"), "en", "w", false, p))
        .message.startsWith("FidoRegistration|Fingerprint is not available now"));

    device.reply("/reg", txn("ErrCode=\"0\"", "fidoRegistrationRequest", uafRequest("Reg"), "FIDOStatusCode", "200"));
    // /reg succeeds and the prompt is answered, but FIDOStatusCode 400 from /enroll makes the call
    // reject with a message ending in (9002), and the key is not kept.
    device.reply("/enroll", txn("ErrCode=\"0\"", "FIDOStatusCode", "400"));
    TestPromise refused = new TestPromise();
    module.registerByNative(device.url("/reg"), device.url("/enroll"), "en", "w", false, refused);
    device.touchSensor();
    assertTrue(settled(refused).message.endsWith("(9002)"));
    assertEquals(false, call(module::getDeviceRegistered).value);
  }
}
