/*
 * Exercises Fingerprint's server-driven jobs against FingerprintFixture's gateway: most tests
 * first register a finger straight through the SDK, then set replies per path, start a job and
 * touch the sensor where a capture screen is expected. Callbacks are proxies that log each call as
 * "method(args)" in calls, and next() waits for one entry and takes it, so each step asserts
 * exactly one callback. Checks also cover the form fields the app posted and what Fingerprint
 * keeps afterwards, such as its authenticator ID, login data and blacklist verdict. The last tests
 * parse blacklist and registration replies given as JSON.
 */
package com.ralritia.biometrics;

import static com.ralritia.biometrics.FingerprintFixture.APP_ID;
import static com.ralritia.biometrics.FingerprintFixture.txn;
import static com.ralritia.biometrics.FingerprintFixture.uafRequest;
import static com.ralritia.biometrics.FingerprintFixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.biometrics.BiometricPrompt;

import com.qualevik.fido.client.sdk.core.IUafRegistrationExCallback;
import com.ralritia.biometrics.core.business.model.AuthenticateRequestParams;
import com.ralritia.biometrics.core.business.model.AuthenticatorStatusRequestParams;
import com.ralritia.biometrics.core.business.model.BlacklistParams;
import com.ralritia.biometrics.core.business.model.DeactivateRequestParams;
import com.ralritia.biometrics.core.business.model.FidoAuthenticatorStatusModel;
import com.ralritia.biometrics.core.business.model.FidoBlackListModel;
import com.ralritia.biometrics.core.business.model.FidoRegistrationModel;
import com.ralritia.biometrics.core.business.parser.JsonDataParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Fingerprint's server-driven jobs, run as the app's Java caller would, against the gateway on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {
    private FingerprintFixture device;
    private Fingerprint fingerprint;
    /** Each callback call as "method(arg, ...)". */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The fixture comes first because it clears the singletons that getInstance hands out.
        device = new FingerprintFixture();
        fingerprint = Fingerprint.getInstance();
        fingerprint.setFIDOAppID(APP_ID);
        fingerprint.initFidoSdk(device.app, null);
    }

    @After
    public void tearDown() throws Exception {
        device.close();
    }

    /** A callback that records its calls; canGoNextStep answers true and isn't recorded. */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Arrays.toString gives "[7, Session expired]", and the bracket swap turns it into
            // "onAuthenticationFailed(7, Session expired)"; brackets inside argument strings are
            // swapped too.
            if (method.getReturnType() == boolean.class) {
                return true;
            }
            synchronized (calls) {
                calls.add(method.getName() + (args == null ? "()" : Arrays.toString(args).replace('[', '(').replace(']', ')')));
            }
            return null;
        }));
    }

    /** The one callback call since the last time. */
    private String next() {
        // Waits for at least one call, then requires exactly one; a second callback that arrives
        // later is left for the following next().
        until(() -> !calls.isEmpty());
        synchronized (calls) {
            assertEquals(1, calls.size());
            return calls.remove(0);
        }
    }

    private void register() throws Exception {
        String[] response = new String[1];
        // Registration runs through the SDK with a UAF Reg message rather than through the
        // gateway; the finger on the sensor completes it, and the callback's first argument is the
        // UAF response.
        fingerprint.register(uafRequest("Reg"), (IUafRegistrationExCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IUafRegistrationExCallback.class}, (p, m, a) -> {
                    if (m.getName().equals("onUafRegistrationComplete")) {
                        response[0] = (String) a[0];
                    }
                    return null;
                }));
        device.touchSensor();
        // Hands the response back to Fingerprint; later tests read getAuthenticatorID only after
        // this step.
        fingerprint.notifyUafResult(response[0], (short) 1200);
    }

    private AuthenticateRequestParams authenticateParams(String reAuthentication) {
        AuthenticateRequestParams params = new AuthenticateRequestParams(device.url("/auth"), device.url("/validate"),
                device.url("/reauth"), "en");
        // In these tests "0" posts the signed result to /validate after /auth, and "1" posts it to
        // /reauth instead.
        params.setReAuthentication(reAuthentication);
        params.setIsEWallet("0");
        return params;
    }

    @Test
    public void authenticationValidatesWithTheServer() throws Exception {
        register();
        // SessionId and authChallengeID from this reply must come back as the SessionID and
        // challengeID fields posted to /validate, as asserted below.
        device.reply("/auth", txn("ErrCode=\"0\" SessionId=\"s2\"", "authChallengeID", "c2",
                "fidoAuthenticationRequest", uafRequest("Auth"), "FIDOStatusCode", "200"));
        device.reply("/validate", txn("ErrCode=\"0\" FirstName=\"Chan\"", "fidoStatus", "COMPLETED_SUCCESSFUL",
                "FIDOStatusCode", "200"));
        fingerprint.authenticate(authenticateParams("0"), recorder(IAuthenticationCallback.class), null);
        device.touchSensor();
        assertEquals("onAuthenticationSuccess()", next());
        assertEquals("s2", device.request("/validate").get("SessionID"));
        assertEquals("c2", device.request("/validate").get("challengeID"));
        assertEquals(fingerprint.getAuthenticatorID(), device.request("/validate").get("authenticatorID"));
        // The FirstName attribute of the /validate reply ends up in the login data.
        assertEquals("Chan", fingerprint.fingerprintLoginDataMap().getFirstName());
    }

    @Test
    public void reAuthenticationAndItsFailures() throws Exception {
        register();
        device.reply("/auth", txn("ErrCode=\"0\"", "fidoAuthenticationRequest", uafRequest("Auth"), "FIDOStatusCode", "200"));
        device.reply("/reauth", txn("ErrCode=\"0\"", "FIDOStatusCode", "200"));
        fingerprint.authenticate(authenticateParams("1"), recorder(IAuthenticationCallback.class), null);
        device.touchSensor();
        assertEquals("onAuthenticationSuccess()", next());
        assertTrue(device.request("/reauth").containsKey("fidoAuthenticationResponse"));

        // Same reauthentication, but the server now answers with a FIDO status of 1498 instead of
        // 200, which reaches the callback together with 101.
        device.reply("/reauth", txn("ErrCode=\"0\"", "FIDOStatusCode", "1498"));
        fingerprint.authenticate(authenticateParams("1"), recorder(IAuthenticationCallback.class), null);
        device.touchSensor();
        assertEquals("onFidoAuthenticationFailed(101, 1498, Fingerprint is not available now. Please try again later.(1498))", next());

        // A nonzero ErrCode fails before any capture screen, so there is no touch; the callback
        // gets the code and message as sent.
        device.reply("/auth", txn("ErrCode=\"7\" ErrMsg=\"Session expired\""));
        fingerprint.authenticate(authenticateParams("0"), recorder(IAuthenticationCallback.class), null);
        assertEquals("onAuthenticationFailed(7, Session expired)", next());

        // ErrCode 0 but FIDOStatusCode 403: the /auth failures here carry 100 and the server's
        // status.
        device.reply("/auth", txn("ErrCode=\"0\"", "FIDOStatusCode", "403"));
        fingerprint.authenticate(authenticateParams("0"), recorder(IAuthenticationCallback.class), null);
        assertEquals("onFidoAuthenticationFailed(100, 403, Fingerprint is not available now. Please try again later.(9003))", next());
    }

    @Test
    public void loginFailsOnRepliesItCannotRead() throws Exception {
        register();
        // A reply without a FIDOStatusCode element shows up as -1 in the callback.
        device.reply("/auth", txn("ErrCode=\"0\"", "fidoAuthenticationRequest", uafRequest("Auth")));
        fingerprint.authenticate(authenticateParams("0"), recorder(IAuthenticationCallback.class), null);
        assertEquals("onFidoAuthenticationFailed(100, -1, Fingerprint is not available now. Please try again later.(9003))", next());

        device.reply("/auth", txn("ErrCode=\"0\"", "fidoAuthenticationRequest", uafRequest("Auth"), "FIDOStatusCode", "200"));
        // A /validate reply without FirstName still succeeds.
        device.reply("/validate", txn("ErrCode=\"0\"", "FIDOStatusCode", "200"));
        fingerprint.authenticate(authenticateParams("0"), recorder(IAuthenticationCallback.class), null);
        device.touchSensor();
        assertEquals("onAuthenticationSuccess()", next());
        String network = "onAuthenticationFailed(-10001, Network error. Please check your connection and try again.)";
        String page = "<html><body>Service unavailable<br></body></html>";
        // An HTML page instead of TXN_XML ends in the network error, from /validate after the
        // touch and from /auth before any capture screen.
        device.reply("/validate", page);
        fingerprint.authenticate(authenticateParams("0"), recorder(IAuthenticationCallback.class), null);
        device.touchSensor();
        assertEquals(network, next());
        device.reply("/auth", page);
        fingerprint.authenticate(authenticateParams("0"), recorder(IAuthenticationCallback.class), null);
        assertEquals(network, next());
    }

    @Test
    public void loginSettlesWhileAFlowRunsAndOnOtherSdkFailures() throws Exception {
        register();
        device.reply("/auth", txn("ErrCode=\"0\"", "fidoAuthenticationRequest", uafRequest("Auth"), "FIDOStatusCode", "200"));
        fingerprint.authenticate(authenticateParams("0"), recorder(IAuthenticationCallback.class), null);
        // A second authenticate while the first waits for a finger is refused at once with SDK
        // failure 1; the first flow's screen is then opened and its prompt fails with a hardware
        // error, which arrives as 255.
        fingerprint.authenticate(authenticateParams("0"), recorder(IAuthenticationCallback.class), null);
        assertEquals("onSDKAuthenticationFailed(1, Fingerprint is not available now. Please try again later.(90001))", next());
        device.captureScreen();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE, "Sensor #2 unavailable");
        assertEquals("onSDKAuthenticationFailed(255, Fingerprint is not available now. Please try again later.(90255))", next());
    }

    @Test
    public void deactivationDeregistersTheKeyTheServerNames() throws Exception {
        register();
        // Read before deactivation, since the key must match the authenticatorID posted to
        // /deactivate.
        String keyId = fingerprint.getAuthenticatorID();
        device.reply("/deactivate", txn("ErrCode=\"0\"", "fidoDeregistrationRequest", uafRequest("Dereg"), "FIDOStatusCode", "200"));
        fingerprint.deactivate(new DeactivateRequestParams(device.url("/deactivate"), "en"),
                recorder(IDeregistrationCallback.class), null);
        assertEquals("onDeregistrationSuccess()", next());
        assertEquals(keyId, device.request("/deactivate").get("authenticatorID"));
        assertFalse(fingerprint.hasRegisteredFingerInApp());

        // With ErrCode 487 and FIDO status 404, only the FIDO status reaches the callback.
        device.reply("/deactivate", txn("ErrCode=\"487\"", "FIDOStatusCode", "404"));
        fingerprint.deactivate(new DeactivateRequestParams(device.url("/deactivate"), "en"), recorder(IDeregistrationCallback.class), null);
        assertEquals("onFidoDeregistrationFailed(404)", next());
    }

    @Test
    public void blacklistTurnsTheFeatureOffForListedDevices() {
        // The list's OSVersion "8.1.0" against release "8.1" still counts as a match, as the
        // assertions below show.
        ShadowBuild.setModel("SM-X100");
        ShadowBuild.setVersionRelease("8.1");
        device.reply("/blacklist", "<Devices><Device><Model OSVersion=\"8.1.0\">SM-X100</Model></Device>"
                + "<Device><Model>PIXEL 2</Model></Device></Devices>");
        // Before any list is fetched, the feature is on.
        assertTrue(fingerprint.isEnableFingerprintInApp(true, new String[0]));
        fingerprint.blackList(new BlacklistParams(device.url("/blacklist")), null, recorder(IBlackListCallback.class));
        // Only the method name is checked, whatever arguments the completion carries.
        assertTrue(next().startsWith("onRequestComplete("));
        assertFalse(fingerprint.isEnableFingerprintInApp(true, new String[0]));

        FidoBlackListModel otherVersion = new FidoBlackListModel();
        // Entries take the form "model:version.", as the JSON tests below show; the same model
        // with version 8.0 doesn't match this device.
        otherVersion.setList(Arrays.asList("SM-X100:8.0."));
        assertFalse(fingerprint.isDeviceInBlacklist(otherVersion));
        // /none has no reply, so the server answers 500 and blackListSync returns null; after it,
        // the feature reads as on again.
        assertNull(fingerprint.blackListSync(new BlacklistParams(device.url("/none"))));
        assertTrue(fingerprint.isEnableFingerprintInApp(true, new String[0]));
    }

    @Test
    public void blacklistSyncReadsJsonReplies() {
        // With JSON chosen, the same model and version yield the entry "SM-X100:8.1.".
        fingerprint.setDataType(DataType.JSON);
        device.reply("/blacklist", "{\"Devices\":[{\"Model\":\"SM-X100\",\"OSVersion\":\"8.1\"}]}");
        assertEquals(Arrays.asList("SM-X100:8.1."), fingerprint.blackListSync(new BlacklistParams(device.url("/blacklist"))).getList());
    }

    @Test
    public void authenticatorStatusComesFromTheServer() throws Exception {
        register();
        device.reply("/status", txn("ErrCode=\"0\"", "status", "BLOCKED", "blockReason", "Lost"));
        FidoAuthenticatorStatusModel[] model = new FidoAuthenticatorStatusModel[1];
        fingerprint.authenticatorStatus(new AuthenticatorStatusRequestParams(device.url("/status"), "s9", "en"),
                result -> model[0] = result, null);
        // The result arrives on another thread or through the looper, so the test waits for it to
        // be set.
        until(() -> model[0] != null);
        assertEquals("BLOCKED", model[0].getStatus());
        assertEquals("s9", device.request("/status").get("SessionID"));
        // The authenticator ID from registration is posted along with the SessionID given in the
        // params.
        assertEquals(fingerprint.getAuthenticatorID(), device.request("/status").get("authenticatorID"));
    }

    @Test
    public void jsonRepliesCarryTheXmlNames() throws Exception {
        // Static parsers, no server: the JSON keys use the same names as the XML attributes and
        // elements.
        FidoRegistrationModel registration = JsonDataParser.parserRegistrationJson(
                "{\"ErrCode\":\"0\",\"SessionId\":\"s1\",\"challengeID\":\"c1\",\"fidoRegistrationRequest\":\"[{}]\",\"Server\":\"d\"}");
        assertTrue(registration.isSuccessful());
        assertEquals("s1", registration.getSessionId());
        assertEquals("c1", registration.getChallengeID());
        assertEquals("[{}]", registration.getFidoRegistrationRequest());
        FidoBlackListModel blackList = JsonDataParser.parserBlackListJson(
                "{\"Devices\":[{\"Model\":\"SM-G950F\",\"OSVersion\":\"9\"},{\"Model\":\"PIXEL\"}]}");
        // A device without OSVersion yields the bare model; with version "9" the entry is
        // "SM-G950F:9.".
        assertEquals(Arrays.asList("SM-G950F:9.", "PIXEL"), blackList.getList());
    }
}
