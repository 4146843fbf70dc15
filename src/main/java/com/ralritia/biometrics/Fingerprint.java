/*
 * Wraps a FIDO UAF client SDK behind one shared instance that holds the context, the SDK handle,
 * the FIDO app ID, the cached blacklist and a busy flag. initFidoSdk must run first: it creates
 * the SDK handle, builds a configuration bundle and sets IsFidoSdkInitialised from the init
 * listener, and the low-level register, authenticate, notifyUafResult and deregister methods throw
 * a checked Exception until the handle reports it is initialised. The higher-level registration,
 * authenticate and deactivate methods hand their request params to the comm-service singleton and
 * start the SDK operation. They then sort each failure into one of three callback kinds by
 * splitting '#'-separated messages, and isFingerprintFlow lets only one of these flows run at a
 * time. Key queries read the keys stored under the FIDO app ID, and support checks combine a
 * fetched device blacklist, a Harmony OS version list and the SDK's own device test.
 */
package com.ralritia.biometrics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;

import com.qualevik.fido.client.sdk.AuthenticationEventListener;
import com.qualevik.fido.client.sdk.Fido;
import com.qualevik.fido.client.sdk.IXUAF;
import com.qualevik.fido.client.sdk.IXUAFDeregisterEventListener;
import com.qualevik.fido.client.sdk.IXUAFInitialiseListener;
import com.qualevik.fido.client.sdk.IXUAFRegisterEventListener;
import com.qualevik.fido.client.sdk.core.AuthenticationCallback;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.ErrorFactory;
import com.qualevik.fido.client.sdk.core.FidoSdkFactory;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.INotifyUafResultCallback;
import com.qualevik.fido.client.sdk.core.IUafClientOperation;
import com.qualevik.fido.client.sdk.core.IUafDeregistrationCallback;
import com.qualevik.fido.client.sdk.core.IUafInitialiseCallback;
import com.qualevik.fido.client.sdk.core.IUafRegistrationExCallback;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.state.Key;
import com.qualevik.fido.client.sdk.state.Keys;
import com.qualevik.sdk.device.IXABiometricFactor;
import com.qualevik.sdk.device.util.DeviceInfo;
import com.ralritia.biometrics.core.business.manager.FidoAuthenticateManager;
import com.ralritia.biometrics.core.business.manager.FidoReAuthenticationManager;
import com.ralritia.biometrics.core.business.manager.FidoValidateAuthManager;
import com.ralritia.biometrics.core.business.manager.IXUAFCommServiceForFingerprint;
import com.ralritia.biometrics.core.business.model.AuthenticateRequestParams;
import com.ralritia.biometrics.core.business.model.AuthenticatorStatusRequestParams;
import com.ralritia.biometrics.core.business.model.BlacklistParams;
import com.ralritia.biometrics.core.business.model.DeactivateRequestParams;
import com.ralritia.biometrics.core.business.model.EnrollRequestParams;
import com.ralritia.biometrics.core.business.model.FidoAuthenticateModel;
import com.ralritia.biometrics.core.business.model.FidoBlackListModel;
import com.ralritia.biometrics.core.business.model.FidoReAuthenticationModel;
import com.ralritia.biometrics.core.business.model.FidoValidateAuthModel;
import com.ralritia.biometrics.utils.FPConstant;
import com.ralritia.biometrics.utils.FPLog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * This Class contained all the fingerprint method
 */
@SuppressLint("StaticFieldLeak")
public class Fingerprint
{

    /**
     * Log tag for most log calls here; the timing logs inside the flow listeners use the separate
     * literal tag FingerprintTime.
     */
    private final String TAG = "ExampleFingerprint";
    /**
     * Shared instance created lazily by getInstance; the class-level SuppressLint covers the lint
     * warning about a static field that holds a Context.
     */
    private static Fingerprint mFingerprint;
    /**
     * Context for SDK factory calls, string resources and preferences; set by initFidoSdk,
     * setContext, or the context-taking register and authenticate overloads when they get a
     * non-null context.
     */
    private Context mContext;
    /**
     * SDK handle from Fido.getInstance; it stays null until initFidoSdk runs, and that null is
     * what the flow methods check before refusing with SDK_NOT_INITIALISED.
     */
    private IXUAF mFido;
    /**
     * App ID whose stored keys the key queries read; when it is empty, hasValidKeys returns true,
     * hasRegisteredFingerInApp false, and getAaid and getAuthenticatorID null, without touching
     * the SDK.
     */
    private String mFIDOAppID;
    /**
     * Set true by the init listener on completion or on warnings and cleared only by a failure
     * whose code is not SDK_INITIALISING_CODE; most queries require it together with non-null
     * mFido and mContext.
     */
    private boolean IsFidoSdkInitialised;
    private ISequenceNumberHandle mISequenceNumberHandle;
    /**
     * Last result of blackList or blackListSync, read by isSpecialDevice; until one of them has
     * run, isSpecialDevice reports false.
     */
    private FidoBlackListModel mBlackListModel;
    /**
     * Last flow started: registration sets Registered, the authenticate entry points set Login, or
     * ReAuthentication when their flag is "1"; deactivate leaves it unchanged.
     */
    private InfoType mInfoType;
    /**
     * Copied into FPLog.isPrintLog and into the SDK bundle only when initFidoSdk runs, so it must
     * be set before that call to have any effect.
     */
    private boolean isLogEnable;
    private DataType mDataType = DataType.XML;
    private String mUserAgent;//User Agent
    /**
     * Set when registration, authentication or deactivation starts. It is cleared only in their
     * complete or failed callbacks. While it is set, new calls to those three dismiss the loading
     * indicator and return, reporting it as an SDK failure.
     */
    private boolean isFingerprintFlow = false;//to check SDK flow isBusy
    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * all state below is shared by every caller.
     */
    public static Fingerprint getInstance()
    {
        if (mFingerprint == null)
        {
            mFingerprint = new Fingerprint();
        }
        return mFingerprint;
    }

    private Fingerprint()
    {

    }

    /**
     * Reports this class's own flag from the init listener; the low-level SDK methods check
     * mFido.isInitialised() instead, so the two can differ.
     */
    public boolean isFidoSdkInitialised()
    {
        return IsFidoSdkInitialised;
    }

    public InfoType getInfoType()
    {
        return mInfoType;
    }

    public void setInfoType(InfoType infoType)
    {
        mInfoType = infoType;
    }

    public boolean isLogEnable()
    {
        return isLogEnable;
    }

    public void setLogEnable(boolean logEnable)
    {
        isLogEnable = logEnable;
    }

    public IXUAF getFidoSdk()
    {
        return mFido;
    }

    public ISequenceNumberHandle getISequenceNumberHandle()
    {
        return mISequenceNumberHandle;
    }

    public void setISequenceNumberHandle(ISequenceNumberHandle sequenceNumberHandle)
    {
        mISequenceNumberHandle = sequenceNumberHandle;
    }

    /**
     * get Context
     *
     * @return mContext
     */
    public Context getContext()
    {
        return mContext;
    }

    /**
     * set Context
     *
     * @param mContext mContext
     */
    public void setContext(Context mContext)
    {
        this.mContext = mContext;
    }

    /**
     * get data type
     *
     * @return data type
     */
    public DataType getDataType()
    {
        return mDataType;
    }

    /**
     * set data type
     *
     * @param dataType data type
     */
    public void setDataType(DataType dataType)
    {
        mDataType = dataType;
    }

    /**
     * get User Agent
     *
     * @return mUserAgent
     */
    public String getUserAgent()
    {
        return mUserAgent;
    }

    /**
     * set User Agent
     *
     * @param userAgent userAgent
     */
    public void setUserAgent(String userAgent)
    {
        mUserAgent = userAgent;
    }

    /**
     * get the Android ID of the device
     *
     * @return Android ID, or "" when no context is set
     */
    public String getDeviceId()
    {
        // Without a context the Android ID cannot be read, so the empty string stands in.
        if (mContext == null)
        {
            return "";
        }
        // Reads the platform ANDROID_ID secure setting through the context's content resolver.
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * init FIDO SDK
     *
     * @param context                 context
     * @param iUafInitialiseCallback iUafInitialiseCallback
     */
    public void initFidoSdk(@NonNull final Context context, final IUafInitialiseCallback iUafInitialiseCallback)
    {
        // The handle and context are stored before initWithService so the init listener and every
        // later call can use them.
        mFido = Fido.getInstance(context);
        mContext = context;
        // The log switch takes effect only here; changing isLogEnable after init updates neither
        // FPLog nor the bundle already given to the SDK.
        FPLog.isPrintLog = isLogEnable;
        Bundle bundleLicenceInfo = new Bundle();
        // The bundle holds strings only, so the boolean becomes "true" or "false" through string
        // concatenation.
        bundleLicenceInfo.putString("com.qualevik.sdk.log", isLogEnable+"");
        bundleLicenceInfo.putString("com.qualevik.sdk.healthCheck", "true");
        bundleLicenceInfo.putString("com.qualevik.sdk.screencapture.enabled", "false");
        bundleLicenceInfo.putString("com.qualevik.sdk.ignoreNativeClients", "true");
        bundleLicenceInfo.putString("com.qualevik.finger.platformApiOnly", "true");
        bundleLicenceInfo.putString("com.qualevik.sdk.extendedErrorCodes", "true");

        /*
         * try to remove several specific devices from the SDK device info
         */
        final String brand = android.os.Build.BRAND;
        // These build properties feed both the log line and the model-prefix check below.
        final String manufacturer = android.os.Build.MANUFACTURER;
        final String model = android.os.Build.MODEL;
        final String device = android.os.Build.DEVICE;
        final int sdkInt = Build.VERSION.SDK_INT;
        FPLog.d(TAG, "initFidoSdk, deviceInfo brand: " + brand
                + ", deviceName: " + device + ", manufacturer: " + manufacturer + ", model: "
                + model + ", sdkInt: " + sdkInt);
        // Model prefixes matched with startsWith against Build.MODEL; for example a model
        // "SM-G973F" matches "SM-G973", and "SM-N97" matches any model starting with those
        // characters.
        String[] deviceArray = {
                "SM-G950", "SM-G955",
                "SM-G960", "SM-G965",
                "SM-G970", "SM-G973",
                "SM-G975", "SM-G977",
                "SM-N97"};
        List<String> deviceList = Arrays.asList(deviceArray);
        if (deviceList != null && deviceList.size() > 0)
        {
            for (String Device : deviceList)
            {
                // Applies only when the API level is exactly 28; on any other level no entry is
                // removed.
                if (model.startsWith(Device) && sdkInt == 28)
                {
                    // only Samsung android 9.0 special handle
                    FPLog.d(TAG, "initFidoSdk, try to remove the device : " + Device);
                    // The matched prefix is removed from DeviceInfo before initWithService runs,
                    // and the break stops after the first match, so at most one prefix is removed
                    // per init call.
                    DeviceInfo.remove(Device);
                    break;
                }
            }
        }
        // Starts SDK initialisation with the bundle, the custom capture fragment factory and the
        // comm-service singleton; the outcome arrives later through exactly one of the listener
        // methods below.
        mFido.initWithService(bundleLicenceInfo, new CustomCaptureFragmentFactory(), IXUAFCommServiceForFingerprint.getInstance(context), new IXUAFInitialiseListener()
        {
            @Override
            public void onInitialiseComplete()
            {
                // The flag is set before the caller is told, so the caller's completion callback
                // can already use the queries that require it.
                IsFidoSdkInitialised = true;
                if (iUafInitialiseCallback != null)
                {
                    iUafInitialiseCallback.onUafInitialiseComplete();
                }
                FPLog.i(TAG, "onUafInitialiseComplete()");
            }

            @Override
            public void onInitialiseFailed(int responseCode, String responseMessage)
            {
                if (iUafInitialiseCallback != null)
                {
                    iUafInitialiseCallback.onUafInitialiseFailed(responseCode, responseMessage);
                }
                // A failure carrying SDK_INITIALISING_CODE leaves the flag as it was, so an
                // earlier successful init is not undone by that response; any other failure code
                // clears it.
                if (responseCode != ErrorFactory.SDK_INITIALISING_CODE)
                {
                    IsFidoSdkInitialised = false;
                }
                FPLog.i(TAG, "onUafInitialiseFailed() code: " + responseCode + ", message: " + responseMessage);
            }

            @Override
            public void onInitialiseWarnings(List<Error> errorList)
            {
                if (errorList != null)
                {
                    // Warnings are only logged when the list is present; the caller still receives
                    // the list as given, possibly null.
                    FPLog.i(TAG, "onInitialiseWarnings() errorList: " + Arrays.toString(errorList.toArray()));
                }
                // Warnings count as a successful init, so the flag is set just as on completion.
                IsFidoSdkInitialised = true;
                if (iUafInitialiseCallback != null)
                {
                    iUafInitialiseCallback.onUafInitializeWarnings(errorList);
                }
            }
        });

    }

    /**
     * register FIDO key
     *
     * @param fidoRegistrationRequest fidoRegistrationRequest
     * @param iUafRegistrationCallback  IUafRegistrationExCallback
     * @return IUafClientOperation
     * @throws Exception Exception
     */
    public IUafClientOperation register(final String fidoRegistrationRequest, final IUafRegistrationExCallback iUafRegistrationCallback) throws Exception
    {
        // A null context makes the three-argument overload keep the stored mContext.
        return register(null, fidoRegistrationRequest, iUafRegistrationCallback);
    }

    /**
     * register FIDO key
     *
     * @param context                 Context
     * @param fidoRegistrationRequest fidoRegistrationRequest
     * @param iUafRegistrationCallback  IUafRegistrationExCallback
     * @return IUafClientOperation
     * @throws Exception Exception
     */
    public IUafClientOperation register(final Context context, final String fidoRegistrationRequest, final IUafRegistrationExCallback iUafRegistrationCallback) throws Exception
    {
        // Checks the SDK's own initialised state, not IsFidoSdkInitialised, and throws a checked
        // Exception so the caller must handle the not-ready case.
        if (mFido == null || !mFido.isInitialised())
        {
            throw new Exception("please call the initFidoSdk method first");
        }
        // The info type changes only after the readiness check passes here, unlike registration(),
        // which sets it before its own checks.
        this.mInfoType = InfoType.Registered;
        if (context != null)
        {
            mContext = context;
        }
        FPLog.i(TAG, "register() fidoRegistrationRequest: " + fidoRegistrationRequest + ", iUafRegistrationExCallback: " + iUafRegistrationCallback);
        IFidoSdk.AuthenticatorChoiceUI authenticatorChoiceUI = IFidoSdk.AuthenticatorChoiceUI.Standard;
        // The choice UI is set to Standard on every call before registering; getFidoSdkFactory
        // throws when mContext is still null.
        getFidoSdkFactory(mContext).setAuthenticatorChoiceUI(authenticatorChoiceUI);
        return getFidoSdkFactory(mContext).register(mContext, fidoRegistrationRequest, iUafRegistrationCallback);
    }

    /**
     * notify the FIDO SDK result
     *
     * @param fidoRegistrationResponse fidoRegistrationResponse
     * @param responseCode             responseCode
     * @throws Exception Exception
     */
    public void notifyUafResult(String fidoRegistrationResponse, short responseCode) throws Exception
    {
        // A null callback selects the factory overload that takes no callback.
        notifyUafResult(fidoRegistrationResponse, responseCode, null);
    }

    /**
     * notify the FIDO SDK result
     *
     * @param fidoRegistrationResponse fidoRegistrationResponse
     * @param responseCode             responseCode
     * @param notifyResultCallback     INotifyUafResultCallback
     * @throws Exception Exception
     */
    public void notifyUafResult(String fidoRegistrationResponse, short responseCode, INotifyUafResultCallback notifyResultCallback) throws Exception
    {
        if (mFido == null || !mFido.isInitialised())
        {
            throw new Exception("please call the initFidoSdk method first");
        }
        FPLog.i(TAG, "notifyUafResult() fidoResponse: " + fidoRegistrationResponse + ", fidoResponseCode: " + responseCode + ", notifyResultCallback= " + notifyResultCallback);
        if (notifyResultCallback == null)
        {
            // Without a callback the caller gets no notice of the result beyond exceptions.
            getFidoSdkFactory(mContext).notifyUafResult(mContext, fidoRegistrationResponse, responseCode);
        }
        else
        {
            getFidoSdkFactory(mContext).notifyUafResult(mContext, fidoRegistrationResponse, responseCode, notifyResultCallback);
        }
    }

    /**
     * authenticate user FIDO key
     *
     * @param fidoAuthenticationRequest   fidoAuthenticationRequest
     * @param authenticationCallback authenticationCallback
     * @return IUafClientOperation
     * @throws Exception Exception
     */
    public IUafClientOperation authenticate(final String fidoAuthenticationRequest, final AuthenticationCallback authenticationCallback) throws Exception
    {
        // Flag 0 means a plain login, so mInfoType becomes Login.
        return authenticate(fidoAuthenticationRequest,authenticationCallback,0);
    }

    /**
     * authenticate user FIDO key
     *
     * @param fidoAuthenticationRequest   fidoAuthenticationRequest
     * @param authenticationCallback authenticationCallback
     * @param reAuthenticationFlag 1: re auth;otherwise：auth
     * @return IUafClientOperation
     * @throws Exception Exception
     */
    public IUafClientOperation authenticate(final String fidoAuthenticationRequest, final AuthenticationCallback authenticationCallback,int reAuthenticationFlag) throws Exception
    {
        // A null context makes the four-argument overload keep the stored mContext.
        return authenticate(null, fidoAuthenticationRequest,reAuthenticationFlag, authenticationCallback);
    }

    /**
     * authenticate user FIDO key
     *
     * @param context                     Context
     * @param fidoAuthenticationRequest   fidoAuthenticationRequest
     * @param authenticationCallback authenticationCallback
     * @param reAuthenticationFlag 1: re auth;otherwise：auth
     * @return IUafClientOperation
     * @throws Exception Exception
     */
    public IUafClientOperation authenticate(final Context context, final String fidoAuthenticationRequest,int reAuthenticationFlag,
                                            final AuthenticationCallback authenticationCallback) throws Exception
    {
        if (mFido == null || !mFido.isInitialised())
        {
            throw new Exception("please call the initFidoSdk method first");
        }
        mInfoType = InfoType.Login;
        // The int is compared through its string form, so only the value 1 selects
        // ReAuthentication; 0, 2 or -1 all leave Login.
        if("1".equals(String.valueOf(reAuthenticationFlag))){
            mInfoType = InfoType.ReAuthentication;
        }
        if (context != null)
        {
            mContext = context;
        }
        FPLog.i(TAG, "authenticate() fidoAuthenticationRequest: " + fidoAuthenticationRequest + ", authenticationCallback: " + authenticationCallback);
        // No authenticator filter is applied, and the Standard choice UI is set before each
        // authentication.
        IFidoSdk.AuthenticatorFilter authenticatorFilter = IFidoSdk.AuthenticatorFilter.None;
        IFidoSdk.AuthenticatorChoiceUI authenticatorChoiceUI = IFidoSdk.AuthenticatorChoiceUI.Standard;
        getFidoSdkFactory(mContext).setAuthenticatorChoiceUI(authenticatorChoiceUI);
        return getFidoSdkFactory(mContext).authenticate(mContext, fidoAuthenticationRequest, authenticatorFilter, authenticationCallback);
    }

    /**
     * verify whether the device has valid FIDO key
     *
     * @return validity of the first FIDO key; true when there is none
     */
    public boolean hasValidKeys()
    {
        // No app ID means no keys can be checked, and this method then reports the keys as valid.
        if (TextUtils.isEmpty(getFIDOAppID()))
        {
            return true;
        }
        // Starts as true, so it stays true when the SDK is not ready or when no non-null key is
        // found.
        boolean hasValidKeys = true;
        if (mFido != null && mContext != null && IsFidoSdkInitialised)
        {
            Keys keys = null;
            try
            {
                keys = mFido.getKeys(getFIDOAppID());
            }
            catch (Exception e)
            {
                FPLog.e(TAG, getClass(), "hasValidKeys() Failed", e.getMessage(), e);
                // A getKeys failure is turned into an unchecked RuntimeException with the fixed
                // message FIDO_EXCEPTION_GETKEYS, which callers of this method must be ready to
                // catch.
                throw new RuntimeException("FIDO_EXCEPTION_GETKEYS");
            }
            if (keys != null)
            {
                // Only the first non-null key decides; for keys [null, invalid, valid] the loop
                // reads the invalid one, breaks, and returns false.
                for (Key key : keys)
                {
                    if (key != null)
                    {
                        hasValidKeys = key.isValid();
                        break;
                    }
                }
            }
            FPLog.i(TAG, "hasValidKeys() valid: " + hasValidKeys + ", keys: " + keys);
        }
        return hasValidKeys;
    }

    /**
     * verify whether the user has registered a FIDO key
     *
     * @return true: registered valid FIDO key; false, otherwise
     */
    public boolean hasRegisteredFingerInApp()
    {
        if (TextUtils.isEmpty(getFIDOAppID()))
        {
            return false;
        }
        // Stays false when the SDK is not ready, so an unready SDK reads as not registered.
        boolean hasRegisteredFingerInApp = false;
        if (mFido != null && mContext != null && IsFidoSdkInitialised)
        {
            Keys keys = null;
            try
            {
                keys = mFido.getKeys(getFIDOAppID());
                // Any non-empty key collection counts as registered, whether or not its keys are
                // valid.
                if (keys != null && keys.size() != 0)
                {
                    hasRegisteredFingerInApp = true;
                }
                FPLog.i(TAG, "hasRegisteredFingerInApp() : " + hasRegisteredFingerInApp + ", keys: " + keys);
            }
            catch (Exception e)
            {
                FPLog.e(TAG, getClass(), "hasRegisteredFingerInApp", e.getMessage(), e);
                // As in hasValidKeys, a getKeys failure surfaces as a RuntimeException rather than
                // as false.
                throw new RuntimeException("FIDO_EXCEPTION_GETKEYS");
            }
        }
        return hasRegisteredFingerInApp;
    }

    public boolean isFingerprintLoginServiceEnable()
    {
        // Same answer as hasRegisteredFingerInApp, including its RuntimeException on getKeys
        // failure.
        return hasRegisteredFingerInApp();
    }

    /**
     * verify whether the device has registered fingerprint
     *
     * @return true: registered fingerprint; false, otherwise
     */
    public boolean hasRegisteredFingerInDevice()
    {
        boolean hasRegisteredFinger = false;
        if (mFido != null && mContext != null && IsFidoSdkInitialised)
        {
            // Declared outside the try so the catch block can fall back to whatever isEnrolled
            // already returned.
            boolean isEnrolled = false;
            try
            {
                isEnrolled = IXABiometricFactor.isEnrolled(mContext);
                // Asks the platform BiometricManager whether strong biometrics can authenticate
                // right now; the result code is logged before it is judged.
                int canAuthenticate = BiometricManager.from(mContext).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
                FPLog.i(TAG, "hasRegisteredFingerInDevice -> canAuthenticate: " + canAuthenticate);
                // success, or one of the lockout results 9 and 7
                hasRegisteredFinger = isEnrolled && (canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS
                        || canAuthenticate == 9
                        || canAuthenticate == 7);
            }
            catch (Exception e)
            {
                FPLog.e(TAG,  "IXABiometricFactor.isEnrolled occur error, " + e.getMessage() );
                // If isEnrolled succeeded and the BiometricManager call threw, its answer alone
                // decides; if isEnrolled itself threw, this stays false.
                hasRegisteredFinger = isEnrolled;
            }

            FPLog.i(TAG, "hasRegisteredFingerInDevice() hasRegisteredFinger: " + hasRegisteredFinger);
        }
        else
        {
            FPLog.e(TAG, "Fingerprint hasRegisteredFingerInDevice return false");
        }
        return hasRegisteredFinger;
    }

    /**
     * get rooted status<br/>
     * NotPassed: rooted<br/>
     *
     * @return true: rooted; false, otherwise
     */
    public boolean isRootDevice()
    {
        boolean isRootDevice = false;
        // Requires both the SDK's own initialised state and this class's flag; if either is
        // missing the device is reported as not rooted.
        if (mFido != null && mContext != null && mFido.isInitialised() && IsFidoSdkInitialised)
        {
            // Reads the "device" entry of the SDK status bundle; only the exact value "NotPassed"
            // counts as rooted.
            isRootDevice = "NotPassed".equals(mFido.getStatus().getString("device"));
        }
        return isRootDevice;
    }

    public void setFIDOAppID(String FIDOAppID)
    {
        this.mFIDOAppID = FIDOAppID;
    }

    public String getFIDOAppID()
    {
        return mFIDOAppID;
    }

    public IFidoSdk.LockStatus getLockStatus()
    {
        // Without an SDK handle the status is reported as Unlocked.
        if (mFido == null)
        {
            return IFidoSdk.LockStatus.Unlocked;
        }
        // getAaid returns null when there is no app ID, when the SDK is not ready or when no key
        // exists, and it can throw a RuntimeException from getKeys.
        String aaId = getAaid();
        FPLog.d(TAG, "getLockStatus() aaid: " + aaId);
        if (TextUtils.isEmpty(aaId))
        {
            String emptyAaId = aaId;
            // A fixed fallback AAID is queried when no key supplies one, so a lock status is still
            // returned.
            aaId = "D409#0102";
            FPLog.w(TAG, "getLockStatus() getAaid() method return aaid isEmpty: " + emptyAaId + ", and use default aaid= D409#0102");
        }
        return mFido.getLockStatus(aaId);
    }

    public boolean isLocked()
    {
        boolean isLocked = false;
        // The lock status is queried only when the SDK is ready; otherwise the answer is false
        // even if the SDK would report a lock.
        if (mFido != null && mContext != null && IsFidoSdkInitialised)
        {
            IFidoSdk.LockStatus lockStatus = getLockStatus();
            FPLog.i(TAG, "isLocked LockStatus: " + lockStatus.toString());
            // Only Locked counts; every other LockStatus value reads as not locked.
            if (IFidoSdk.LockStatus.Locked == lockStatus)
            {
                isLocked = true;
            }
        }
        return isLocked;
    }

    /**
     * get AAID
     */
    public String getAaid()
    {
        String fidoAppID = getFIDOAppID();
        // Without an app ID there are no keys to read, so the result is null.
        if (TextUtils.isEmpty(fidoAppID))
        {
            return null;
        }
        String aaid = null;
        if (mFido != null && mContext != null && IsFidoSdkInitialised)
        {
            Keys keys = null;
            try
            {
                keys = mFido.getKeys(fidoAppID);
            }
            catch (Exception e)
            {
                FPLog.e(TAG, getClass(), "getAaid() Failed", e.getMessage(), e);
                throw new RuntimeException("FIDO_EXCEPTION_GETKEYS");
            }
            if (keys != null)
            {
                // The loop does not break, so the last non-null key wins; for keys [A, null, B]
                // the AAID of B is returned, and with no keys the result stays null.
                for (Key key : keys)
                {
                    if (key == null)
                    {
                        continue;
                    }
                    aaid = key.getAaid();
                }
            }
            FPLog.i(TAG, "getAaid() aaid: " + aaid + ", keys: " + keys);
        }
        return aaid;
    }

    /**
     * get Authenticator ID
     */
    public String getAuthenticatorID()
    {
        String fidoAppID = getFIDOAppID();
        if (TextUtils.isEmpty(fidoAppID))
        {
            return null;
        }
        String authenticatorID = null;
        if (mFido != null && mContext != null && IsFidoSdkInitialised)
        {
            Keys keys = null;
            try
            {
                keys = mFido.getKeys(fidoAppID);
            }
            catch (Exception e)
            {
                FPLog.e(TAG, getClass(), "getAuthenticatorID() Failed", e.getMessage(), e);
                throw new RuntimeException("FIDO_EXCEPTION_GETKEYS");
            }
            if (keys != null)
            {
                // As in getAaid, the last non-null key's ID is returned, and null when there is no
                // key.
                for (Key key : keys)
                {
                    if (key == null)
                    {
                        continue;
                    }
                    authenticatorID = key.getKeyId();
                }

            }
            FPLog.i(TAG, "getAuthenticatorID() authenticatorID: " + authenticatorID + ", keys: " + keys);
        }
        return authenticatorID;
    }

    public void blackList(final BlacklistParams blacklistParams, ILoadingListener loadingListener, final IBlackListCallback blackListCallback)
    {
        FPLog.i(TAG, "blackList params: " + blacklistParams);
        // Wraps the caller's callback so the result is cached in mBlackListModel before it is
        // forwarded; note that BlackList takes the callback before the loading listener.
        BlackList.getInstance().blackList(blacklistParams, new IBlackListCallback()
        {
            @Override
            public void onRequestComplete(FidoBlackListModel blackListModel)
            {
                FPLog.i(TAG, "onRequestComplete blackList callback data: " + blackListModel);
                // Cached even when the caller passed no callback, so isSpecialDevice sees the
                // newest result.
                mBlackListModel = blackListModel;
                if (blackListCallback != null)
                {
                    blackListCallback.onRequestComplete(blackListModel);
                }
            }
        }, loadingListener);
    }

    public void blackList(final BlacklistParams blacklistParams, ILoadingListener loadingListener)
    {
        // With a null callback the result is still cached by the wrapper above.
        blackList(blacklistParams, loadingListener, null);
    }

    public FidoBlackListModel blackListSync(@NonNull final BlacklistParams blacklistParams)
    {
        // Replaces the cache with the returned result; a null result empties the cache, so
        // isSpecialDevice then reports false.
        mBlackListModel = BlackList.getInstance().blackListSync(blacklistParams);
        return mBlackListModel;
    }

    public boolean isSpecialDevice()
    {
        boolean isSpecialDevice = false;
        // With no blacklist fetched yet the device is treated as not special.
        if (mBlackListModel == null)
        {
            return isSpecialDevice;
        }
        // Delegates the matching of this device and its OS version to isDeviceInBlacklist.
        isSpecialDevice = isDeviceInBlacklist(mBlackListModel);
        return isSpecialDevice;
    }

    public boolean isDeviceSupported(final Context context, String[] harmonyOSBlackList)
    {
        // A null context means the device is reported as unsupported without any check.
        if (context == null)
        {
            return false;
        }
        // harmony OS blacklist check
        if (isHarmonyOS() && isInHarmonyBlackList(harmonyOSBlackList))
        {
            // A listed Harmony OS version refuses support before the SDK's own device test is
            // asked.
            return false;
        }

        // SDK inner blacklist check
        boolean isDeviceSupported = IXABiometricFactor.isSupported(context);
        FPLog.i(TAG, "isSupported(): " + isDeviceSupported);
        // Otherwise the SDK's device test alone decides.
        return isDeviceSupported;
    }

    @Deprecated
    public boolean isSupported(final Context context)
    {
        // An empty list makes isInHarmonyBlackList return false, so only the SDK test decides
        // here.
        return isDeviceSupported(context, new String[0]);
    }

    public boolean isEnableFingerprintInApp(boolean switchOn,String[] harmonyOSBlackList)
    {
        // Checks run in order: the caller's switch, the cached blacklist, the stored context, then
        // device support; the first that fails returns false.
        if (!switchOn)
        {
            return false;
        }
        if (isSpecialDevice())
        {
            return false;
        }
        if (mContext == null)
        {
            return false;
        }
        // Uses the stored mContext, not a passed one, so setContext or initFidoSdk must have run
        // first.
        return isDeviceSupported(mContext,harmonyOSBlackList);
    }


    @Deprecated
    public boolean isEnableFingerprintInApp(boolean switchOn)
    {
        // An empty Harmony list disables the Harmony version check.
        return isEnableFingerprintInApp(switchOn,new String[0]);
    }

    public void authenticatorStatus(AuthenticatorStatusRequestParams params, IAuthenticatorStatusCallback authenticatorStatusCallback, ILoadingListener loadingListener)
    {
        FPLog.i(TAG, "authenticatorStatus params: " + params);
        // Delegates to the AuthenticatorStatus singleton; it takes the callback before the loading
        // listener.
        AuthenticatorStatus.getInstance().authenticatorStatus(params, authenticatorStatusCallback, loadingListener);
    }

    /**
     * Notify whether to cancel authentication
     *
     * @param isCancel true: cancel authentication; false: does not cancel authentication
     */
    public void cancelAuthentication(boolean isCancel)
    {
        // Only sets a flag on the AuthenFingerprint singleton; any effect depends on where that
        // flag is read.
        AuthenFingerprint.getInstance().setCancel(isCancel);
    }

    /**
     * cancel the ongoing registration
     */
    public void cancelRegistered()
    {
        // Asks the EnrollFingerprint singleton to cancel, unlike the overload below, which only
        // sets a flag.
        EnrollFingerprint.getInstance().cancelRegister();
    }

    /**
     * This overload sets the cancel flag on EnrollFingerprint.
     */
    public void cancelRegistered(boolean isCancel)
    {
        // Sets the cancel flag on EnrollFingerprint without calling cancelRegister.
        EnrollFingerprint.getInstance().setCancel(isCancel);
    }

    /**
     * cancel the ongoing authentication
     */
    public void cancelAuthenticate()
    {
        // Asks the AuthenFingerprint singleton to cancel, unlike cancelAuthentication, which only
        // sets a flag.
        AuthenFingerprint.getInstance().cancelAuthenticate();
    }

    public void registration(final EnrollRequestParams enrollRequestParams, final IRegistrationCallback registrationCallback, final ILoadingListener loadingListener)
    {
        this.mInfoType = InfoType.Registered;
        // mInfoType above has already changed when the request is refused here.
        if (mFido == null || isFingerprintFlow)
        {
            if (loadingListener != null)
            {
                loadingListener.dismissLoading();
            }
            // Refused: no SDK yet, or another flow is waiting for the user.
            if (registrationCallback != null && mFido == null)
            {
                // A missing SDK is reported with SDK_NOT_INITIALISED; otherwise the busy flag
                // caused the refusal and WAIT_USER_ACTION is reported with the system error text.
                registrationCallback.onSDKRegistrationFailed(FPConstant.SDK_NOT_INITIALISED, "please call the initFidoSdk method first");
            }
            else if (registrationCallback != null)
            {
                registrationCallback.onSDKRegistrationFailed(FPConstant.WAIT_USER_ACTION, systemErrorMessage(FPConstant.WAIT_USER_ACTION));
            }
            return;
        }
        if (loadingListener != null)
        {
            // Loading is shown only after the refusal checks pass, so every path that shows it
            // reaches a listener method that dismisses it.
            loadingListener.showLoading();
        }
        // Set before the comm service is filled and the SDK call starts; it is cleared only in the
        // two listener outcomes below.
        isFingerprintFlow = true;
        // The params and callback are put into the comm service before registerWithUsername so
        // they are already there when the SDK uses that service.
        IXUAFCommServiceForFingerprint fingerprintCommService = IXUAFCommServiceForFingerprint.getInstance(mContext);
        if (fingerprintCommService != null)
        {
            fingerprintCommService.setEnrollRequestParams(enrollRequestParams);
            fingerprintCommService.setRegistrationCallback(registrationCallback);
        }
        // A null username is passed; the request details travel through the comm service instead.
        mFido.registerWithUsername(null, new IXUAFRegisterEventListener()
        {
            @Override
            public void onRegistrationComplete()
            {
                FPLog.i("FingerprintTime","fingerprint register completed call onRegistrationComplete time: "+System.currentTimeMillis());
                // The flag is cleared before the callback runs, so the callback may start another
                // flow at once.
                isFingerprintFlow = false;
                if (registrationCallback != null)
                {
                    registrationCallback.onRegistrationSuccess();
                }
                if (loadingListener != null)
                {
                    loadingListener.dismissLoading();
                }
            }

            @Override
            public void onRegistrationFailed(Error error)
            {
                FPLog.i("FingerprintTime","fingerprint register completed call onRegistrationFailed time: "+System.currentTimeMillis());
                FPLog.w(TAG, "onRegistrationFailed() error: " + error.toString());
                isFingerprintFlow = false;
                String errorMessage = error.getMessage();
                // Messages with the FP_REG_INFO_FAILED or FP_REG_FIDO_FAILED prefix are split into
                // segments at '#'. Any other message is an SDK failure.
                if (errorMessage != null && (errorMessage.startsWith(FPConstant.FP_REG_INFO_FAILED)
                        || errorMessage.startsWith(FPConstant.FP_REG_FIDO_FAILED)))
                {
                    // Example: "FP_REG_INFO_FAILED#1234#Retry later" splits into three segments,
                    // giving error code 1234 and message "Retry later".
                    String[] messages = errorMessage.split("#");
                    if (errorMessage.startsWith("FP_REG_INFO_FAILED#"))
                    {
                        // The SDK code is the default; if the second-to-last segment is not a
                        // number, or the message has only one segment so the index is -1, the
                        // exception is caught and the SDK code is kept.
                        int errorCode = error.getCode();
                        try
                        {
                            errorCode = Integer.parseInt(messages[messages.length - 2]);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        String finalErrorMessage = null;
                        // A message needs at least three segments; since split drops trailing
                        // empty segments, "FP_REG_INFO_FAILED#1234#" yields two segments and a
                        // null message.
                        if (messages.length > 2)
                        {
                            finalErrorMessage = messages[messages.length - 1];
                            if (finalErrorMessage != null && finalErrorMessage.isEmpty())
                            {
                                finalErrorMessage = null;
                            }
                        }
                        if (registrationCallback != null)
                        {
                            // Passes the SDK's own code first and the code parsed from the message
                            // second.
                            registrationCallback.onRegistrationFailed(error.getCode(), errorCode, finalErrorMessage);
                        }
                    }
                    else if (errorMessage.startsWith("FP_REG_FIDO_FAILED#"))
                    {
                        if (registrationCallback != null)
                        {
                            // Only the last segment is forwarded as the message, together with the
                            // SDK code.
                            registrationCallback.onFidoRegistrationFailed(error.getCode(), messages[messages.length - 1]);
                        }
                    }
                }
                else
                {
                    // The displayed code is offset by FIDO_SDK_BASE_ERROR_CODE; with base B and
                    // SDK code 3 the text ends in (B+3), while the callback still gets the raw 3.
                    int errorCode = FPConstant.FIDO_SDK_BASE_ERROR_CODE + error.getCode();
                    String message = mContext.getString(R.string.fingerprint_system_error) + FPConstant.LEFT_PARENTHESIS + errorCode + FPConstant.RIGHT_PARENTHESIS;
                    if (registrationCallback != null)
                    {
                        registrationCallback.onSDKRegistrationFailed(error.getCode(), message);
                    }
                }

                // Loading is dismissed after the callback in every failure branch.
                if (loadingListener != null)
                {
                    loadingListener.dismissLoading();
                }
            }

            @Override
            public void onAuthListAvailable(Authenticator[][] authListArray)
            {
                // The authenticator list is only logged; no choice is made here.
                FPLog.i(TAG, "chooseAuthenticator()");
            }

            @Override
            public void onUserLockWarning()
            {
                // The lock warning is only logged and not passed on.
                FPLog.i(TAG, "onUserLockWarning()");
            }

            @Override
            public void onExpiryWarning(INotifyUafResultCallback.ExpiryWarning[] expiryWarningArray)
            {
                // Expiry warnings are only logged and not passed on.
                FPLog.i(TAG, "onExpiryWarning()");
            }
        });
    }

    public void authenticate(boolean shouldAuthenticate, AuthenticateRequestParams authenticateRequestParams, IAuthenticationCallback authenticationCallback, ILoadingListener loadingListener)
    {
        // When false nothing happens: no callback, no loading change and no info-type change.
        if (shouldAuthenticate)
        {
            authenticate(authenticateRequestParams, authenticationCallback, loadingListener);
        }
    }

    public void authenticate(AuthenticateRequestParams authenticateRequestParams, IAuthenticationCallback authenticationCallback, ILoadingListener loadingListener)
    {
        FPLog.i(TAG, "authenticate params: " + authenticateRequestParams);
        // Uses the params' string flag; only "1" selects ReAuthentication.
        this.mInfoType = InfoType.Login;
        if("1".equals(authenticateRequestParams.getReAuthentication())){
            this.mInfoType = InfoType.ReAuthentication;
        }
        if (mFido == null || isFingerprintFlow)
        {
            if (loadingListener != null)
            {
                loadingListener.dismissLoading();
            }
            // Refused: no SDK yet, or another flow is waiting for the user.
            if (authenticationCallback != null && mFido == null)
            {
                authenticationCallback.onSDKAuthenticationFailed(FPConstant.SDK_NOT_INITIALISED, "please call the initFidoSdk method first");
            }
            else if (authenticationCallback != null)
            {
                authenticationCallback.onSDKAuthenticationFailed(FPConstant.WAIT_USER_ACTION, systemErrorMessage(FPConstant.WAIT_USER_ACTION));
            }
            return;
        }
        // The lock check comes after the busy check and before loading is shown, so a locked user
        // gets USER_LOCKOUT_CODE with an empty message and the busy flag stays clear.
        if(isLocked())
        {
            if(authenticationCallback != null)
            {
                authenticationCallback.onSDKAuthenticationFailed(ErrorFactory.USER_LOCKOUT_CODE,"");
            }
            return;
        }
        if (loadingListener != null)
        {
            loadingListener.showLoading();
        }
        // Same ordering as registration: flag first, then the comm service, then the SDK call.
        isFingerprintFlow = true;
        IXUAFCommServiceForFingerprint fingerprintCommService = IXUAFCommServiceForFingerprint.getInstance(mContext);
        if (fingerprintCommService != null)
        {
            fingerprintCommService.setAuthenticateRequestParams(authenticateRequestParams);
            fingerprintCommService.setAuthenticationCallback(authenticationCallback);
        }
        // A null first argument is passed; the request params reach the SDK through the comm
        // service set above.
        mFido.authenticate(null, new AuthenticationEventListener()
        {
            @Override
            public void onAuthenticationComplete()
            {
                FPLog.i("FingerprintTime","fingerprint authentication completed call onAuthenticationComplete time: "+System.currentTimeMillis());
                // Cleared before the callback so a new flow can start from inside it.
                isFingerprintFlow = false;
                if (authenticationCallback != null)
                {
                    authenticationCallback.onAuthenticationSuccess();
                }
                if (loadingListener != null)
                {
                    loadingListener.dismissLoading();
                }
            }

            @Override
            public void onAuthenticationFailed(Error error)
            {
                FPLog.i("FingerprintTime","fingerprint authentication completed call onAuthenticationFailed time: "+System.currentTimeMillis());
                FPLog.i(TAG, "onAuthenticationFailed() Error= " + error.toString());
                isFingerprintFlow = false;
                String errorMessage = error.getMessage();
                // Messages with the FP_AUTH_FIDO_FAILED or FP_AUTH_INFO_FAILED prefix are split into
                // segments at '#'. Any other message is an SDK failure.
                if (errorMessage != null && (errorMessage.startsWith(FPConstant.FP_AUTH_FIDO_FAILED)
                        || errorMessage.startsWith(FPConstant.FP_AUTH_INFO_FAILED)))
                {
                    // Unlike registration, here the FIDO prefix carries a parsed code and the INFO
                    // prefix only a message; "FP_AUTH_FIDO_FAILED#5001#Denied" gives code 5001 and
                    // message "Denied".
                    String[] messages = errorMessage.split("#");
                    if (errorMessage.startsWith("FP_AUTH_FIDO_FAILED#"))
                    {
                        int errorCode = error.getCode();
                        try
                        {
                            // The same parse as in registration; on failure only a log line is
                            // written and the SDK code is kept.
                            errorCode = Integer.parseInt(messages[messages.length - 2]);
                        }
                        catch (Exception e)
                        {
                            FPLog.e(TAG, "onAuthenticationFailed error: " + error.getMessage());
                        }
                        String finalErrorMessage = null;
                        if (messages.length > 2)
                        {
                            finalErrorMessage = messages[messages.length - 1];
                            if (finalErrorMessage != null && finalErrorMessage.isEmpty())
                            {
                                finalErrorMessage = null;
                            }
                        }
                        if (authenticationCallback != null)
                        {
                            authenticationCallback.onFidoAuthenticationFailed(error.getCode(), errorCode, finalErrorMessage);
                        }
                    }
                    else if (errorMessage.startsWith("FP_AUTH_INFO_FAILED#"))
                    {
                        // Takes the last segment when there are at least two, so
                        // "FP_AUTH_INFO_FAILED#Try again" gives "Try again"; no empty-to-null step
                        // is applied on this path.
                        String finalErrorMessage = null;
                        if (messages.length > 1)
                        {
                            finalErrorMessage = messages[messages.length - 1];
                        }
                        if (authenticationCallback != null)
                        {
                            authenticationCallback.onAuthenticationFailed(error.getCode(), finalErrorMessage);
                        }
                    }
                }
                else
                {
                    // Builds the same text as systemErrorMessage for the SDK code, while the
                    // callback receives the raw SDK code.
                    int errorCode = FPConstant.FIDO_SDK_BASE_ERROR_CODE + error.getCode();
                    String message = mContext.getString(R.string.fingerprint_system_error) + FPConstant.LEFT_PARENTHESIS + errorCode + FPConstant.RIGHT_PARENTHESIS;
                    if (authenticationCallback != null)
                    {
                        authenticationCallback.onSDKAuthenticationFailed(error.getCode(), message);
                    }
                }

                if (loadingListener != null)
                {
                    // Loading is dismissed after whichever callback ran.
                    loadingListener.dismissLoading();
                }
            }

            @Override
            public void onAuthListAvailable(Authenticator[][] authListArray)
            {
                // The authenticator list is only logged here as well.
                FPLog.i(TAG, "onAuthListAvailable()");
            }
        });
    }

    public void deactivate(final DeactivateRequestParams deactivateRequestParams, final IDeregistrationCallback deregistrationCallback, final ILoadingListener loadingListener)
    {
        FPLog.i(TAG, "deactivate() isFingerprintFlow= " + isFingerprintFlow + ", DeactivateRequestParams: " + deactivateRequestParams);
        // Shares the busy flag with registration and authentication, so none of the three can
        // start while another is waiting for its outcome.
        if (mFido == null || isFingerprintFlow)
        {
            if (loadingListener != null)
            {
                loadingListener.dismissLoading();
            }
            // Refused: no SDK yet, or another flow is waiting for the user.
            if (deregistrationCallback != null && mFido == null)
            {
                deregistrationCallback.onSDKDeregistrationFailed(FPConstant.SDK_NOT_INITIALISED, "please call the initFidoSdk method first");
            }
            else if (deregistrationCallback != null)
            {
                deregistrationCallback.onSDKDeregistrationFailed(FPConstant.WAIT_USER_ACTION, systemErrorMessage(FPConstant.WAIT_USER_ACTION));
            }
            return;
        }
        if (loadingListener != null)
        {
            loadingListener.showLoading();
        }
        // Set before the params are handed over and the SDK call starts; the listener outcomes
        // below clear it.
        isFingerprintFlow = true;
        // Only the params go to the comm service; the callback is kept in this listener, so
        // outcomes reach the caller only through the methods below.
        IXUAFCommServiceForFingerprint.getInstance(mContext).setDeactivateRequestParams(deactivateRequestParams);
        mFido.deregister(null, new IXUAFDeregisterEventListener()
        {
            @Override
            public void onDeregistrationComplete()
            {
                FPLog.i("FingerprintTime","fingerprint deRegistration completed call onDeregistrationComplete time: "+System.currentTimeMillis());
                isFingerprintFlow = false;
                if (deregistrationCallback != null)
                {
                    deregistrationCallback.onDeregistrationSuccess();
                }
                if (loadingListener != null)
                {
                    loadingListener.dismissLoading();
                }
            }

            @Override
            public void onDeregistrationFailed(int errorCode, String errorMessage)
            {
                FPLog.i(TAG, "onDeregistrationFailed() errorCode= " + errorCode + ", errorMessage= " + errorMessage);
                FPLog.i("FingerprintTime","fingerprint deregistration completed call onDeregistrationFailed time: "+System.currentTimeMillis());
                isFingerprintFlow = false;
                if (errorMessage != null && (errorMessage.startsWith(FPConstant.FP_DERE_INFO_FAILED)
                        || errorMessage.startsWith(FPConstant.FP_DERE_FIDO_FAILED)))
                {
                    // For the INFO prefix the last segment becomes the message, and an empty
                    // message becomes null; for example "FP_DERE_INFO_FAILED#Not found" gives "Not
                    // found".
                    String[] messages = errorMessage.split("#");
                    if (errorMessage.startsWith("FP_DERE_INFO_FAILED#"))
                    {
                        String finalErrorMessage = null;
                        if (messages.length > 1)
                        {
                            finalErrorMessage = messages[messages.length - 1];
                        }
                        if (TextUtils.isEmpty(finalErrorMessage))
                        {
                            finalErrorMessage = null;
                        }
                        if (deregistrationCallback != null)
                        {
                            deregistrationCallback.onDeregistrationFailed(errorCode, finalErrorMessage);
                        }
                    }
                    else if (errorMessage.startsWith("FP_DERE_FIDO_FAILED#"))
                    {
                        if (deregistrationCallback != null)
                        {
                            // The FIDO prefix forwards only the code, with no message.
                            deregistrationCallback.onFidoDeregistrationFailed(errorCode);
                        }
                    }
                }
                else
                {
                    if (deregistrationCallback != null)
                    {
                        // The code and message are passed through unchanged here, unlike
                        // registration and authentication, which build a system error text.
                        deregistrationCallback.onSDKDeregistrationFailed(errorCode, errorMessage);
                    }
                }

                if (loadingListener != null)
                {
                    loadingListener.dismissLoading();
                }
            }
        });
    }

    public IUafClientOperation deregister(String fidoDeregistrationRequest, IUafDeregistrationCallback iUafDeregistrationCallback) throws Exception
    {
        // Same readiness rule as register: the SDK's own state, with a checked Exception when it
        // is not ready.
        if (mFido == null || !mFido.isInitialised())
        {
            throw new Exception("please call the initFidoSdk method first");
        }
        FPLog.i(TAG, "deregister() fidoDeregistrationRequest: " + fidoDeregistrationRequest + ", iUafDeregistrationCallback: " + iUafDeregistrationCallback);
        // getFidoSdkFactory throws when mContext is null, so a context must have been set
        // beforehand.
        return getFidoSdkFactory(mContext).deregister(mContext, fidoDeregistrationRequest, iUafDeregistrationCallback);
    }

    public void sdkAuthenticate()
    {
        // Reads the model cached by FidoAuthenticateManager; when none is cached, nothing happens.
        FidoAuthenticateModel fidoAuthenticateModel = FidoAuthenticateManager.getInstance().getData();
        if (fidoAuthenticateModel != null)
        {
            // Passes only the cached FIDO authentication request string on to AuthenFingerprint.
            AuthenFingerprint.getInstance().sdkAuthenticate(fidoAuthenticateModel.getFidoAuthenticationRequest());
        }
    }

    public void reset(final IDeregistrationCallback deregistrationCallback)
    {
        // Read before the readiness check and passed to mFido.reset unchanged.
        String fidoAppID = getFIDOAppID();
        // When the SDK is not ready, reset is skipped and reported as an SDK failure.
        if (!(mFido != null && mContext != null && IsFidoSdkInitialised))
        {
            if (deregistrationCallback != null)
            {
                deregistrationCallback.onSDKDeregistrationFailed(FPConstant.SDK_NOT_INITIALISED, "please call the initFidoSdk method first");
            }
        }
        else
        {
            // Reset neither checks nor sets isFingerprintFlow and touches no loading indicator, so
            // it can run while another flow is busy.
            mFido.reset(fidoAppID, new IXUAFDeregisterEventListener()
            {
                @Override
                public void onDeregistrationComplete()
                {
                    if (deregistrationCallback != null)
                    {
                        deregistrationCallback.onDeregistrationSuccess();
                    }
                }

                @Override
                public void onDeregistrationFailed(int errorCode, String errorMessage)
                {
                    if (deregistrationCallback != null)
                    {
                        // Failures are forwarded raw, without the prefix parsing used by
                        // deactivate.
                        deregistrationCallback.onDeregistrationFailed(errorCode, errorMessage);
                    }
                }
            });
        }
    }

    public FidoValidateAuthModel fingerprintLoginDataMap()
    {
        // Returns whatever FidoValidateAuthManager has cached, which may be null.
        return FidoValidateAuthManager.getInstance().getData();
    }

    public FidoReAuthenticationModel reAuthenticationData()
    {
           // Returns whatever FidoReAuthenticationManager has cached, which may be null.
           return  FidoReAuthenticationManager.getInstance().getData();
    }

    public void storeGoEnrollPageRecord(String aaidDeviceIDMD5){
        // Without a context nothing is stored and no error is raised.
        if(mContext == null){
            return;
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        // A single preference key holds the record, so each call overwrites the previous value.
        editor.putString("fingerprint_register_showed",aaidDeviceIDMD5);
        // apply writes asynchronously, but the in-memory preferences already show the new value to
        // a following read.
        editor.apply();
    }

    public boolean hasGoEnrollPageRecord(String aaidDeviceID){
        if(mContext == null){
            // Without a context no record can be read, so the answer is false.
            return false;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String displayedAaidDeviceIDMD5 = preferences.getString("fingerprint_register_showed", null);
        // Comparing with the argument on the left means a missing record, read as null, yields
        // false.
        if (!aaidDeviceID.equals(displayedAaidDeviceIDMD5))
        {
            return false;
        }
        return true;
    }

    /**
     * The text shown for an SDK failure, as in the registration and authentication listeners.
     */
    private String systemErrorMessage(int sdkCode)
    {
        // Needs a non-null mContext; with base B and code WAIT_USER_ACTION the text ends in (B +
        // WAIT_USER_ACTION), in the same form the listeners build.
        return mContext.getString(R.string.fingerprint_system_error) + FPConstant.LEFT_PARENTHESIS + (FPConstant.FIDO_SDK_BASE_ERROR_CODE + sdkCode) + FPConstant.RIGHT_PARENTHESIS;
    }

    private IFidoSdk getFidoSdkFactory(final Context context) throws Exception
    {
        // A null context becomes a checked Exception, so register, authenticate, notifyUafResult
        // and deregister all fail while no context is stored.
        if (context == null)
        {
            throw new Exception("context is null,please set context");
        }
        return FidoSdkFactory.getFidoSdk(context);
    }

    public static boolean isHarmonyOS() {
        try {
            // The class is looked up by reflection; on a device without it, Class.forName throws
            // and the catch returns false.
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            // Any OS brand other than HARMONY, compared ignoring case, means false, and any
            // Throwable along the way also gives false.
            return "HARMONY".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
            return false;
        }
    }

    private String getHarmonyOSVersion() {
        try {
            // Reads a system property through reflection on
            // android.os.SystemProperties.get(String), since that class is not public API.
            Class<?> harmonySystemProperties = Class.forName("android.os.SystemProperties");
            Method get = harmonySystemProperties.getDeclaredMethod("get", String.class);
            String osVersion = (String) get.invoke(harmonySystemProperties, "hw_sc.build.platform.version");
            if (!TextUtils.isEmpty(osVersion)) {
                return osVersion;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The empty string stands for both a missing property and a failed lookup.
        return "";
    }

    // Harmony OS black list check
    private boolean isInHarmonyBlackList(String[] harmonyOSBlackList) {
        // harmony OS version check
        String version = getHarmonyOSVersion();
        // With no Harmony version found, the device is never treated as listed.
        if (TextUtils.isEmpty(version)) {
            return false;
        }

        // The version is split at dots so that each prefix depth can be matched on its own.
        String[] versions = version.split("\\.");
        // A null or empty list means nothing can match.
        if (harmonyOSBlackList == null || harmonyOSBlackList.length <= 0) {
            return false;
        }

        List<String> list = Arrays.asList(harmonyOSBlackList);

        if (versions.length >= 3) {
            return list.contains(versions[0]) || list.contains(versions[0] + "." + versions[1]) || list.contains(versions[0] + "." + versions[1] + "." + versions[2]);
        } else if (versions.length == 2) {
            return list.contains(versions[0]) || list.contains(versions[0] + "." + versions[1]);
        } else {
            // only the major version
            return list.contains(versions[0]);
        }

    }

    /**
     * check whether this device, and its OS version where an entry gives one, is in the blacklist
     *
     * @param blackListModel blacklist
     * @return true: device is in the blacklist; false, otherwise
     */
    public boolean isDeviceInBlacklist(FidoBlackListModel blackListModel)
    {
        if (blackListModel == null)
        {
            return false;
        }
        List<String> list = blackListModel.getList();
        // An absent or empty list means the device is not listed.
        if (list == null || list.isEmpty())
        {
            return false;
        }

        // The device key joins brand, manufacturer and model with FPConstant.COMMA and is
        // uppercased below, so entries can name any part of it.
        String deviceName = android.os.Build.BRAND + FPConstant.COMMA + android.os.Build.MANUFACTURER + FPConstant.COMMA + android.os.Build.MODEL;
        String deviceOSVersion = Build.VERSION.RELEASE;
        if (deviceOSVersion != null)
        {
            // The release is padded to three components; if OS_VERSION_SPLIT is "." and ZERO is
            // "0", "9.1" becomes "9.1.0" and "10" becomes "10.0.0", while "11.0.1" is left as it
            // is.
            if (deviceOSVersion.contains(FPConstant.OS_VERSION_SPLIT))
            {
                String[] osVersion = deviceOSVersion.split(Pattern.quote(FPConstant.OS_VERSION_SPLIT));
                if (osVersion.length == 2)
                {
                    deviceOSVersion += FPConstant.OS_VERSION_SPLIT + FPConstant.ZERO;
                }
            }
            else
            {
                deviceOSVersion += FPConstant.OS_VERSION_SPLIT + FPConstant.ZERO + FPConstant.OS_VERSION_SPLIT + FPConstant.ZERO;
            }
            // A trailing separator is appended, so "9.1.0" becomes "9.1.0."; an entry version "9."
            // then matches every 9.x release, and one written as "9.1.0." matches only that
            // release.
            deviceOSVersion += FPConstant.OS_VERSION_SPLIT;
        }
        deviceName = deviceName.toUpperCase();
        FPLog.i(TAG, "this phone  device: " + deviceName + ", OS Version: " + deviceOSVersion);
        FPLog.i(TAG, "get blacklist  devices: " + list);
        boolean isDeviceInBlacklist = false;
        for (String deviceInfo : list)
        {
            if (deviceInfo == null)
            {
                continue;
            }
            // Entries are uppercased like the device key, so matching ignores case.
            deviceInfo = deviceInfo.toUpperCase();
            String blackListOSVersion = null;
            // An entry may carry a version after FPConstant.COLON; the part before it is the
            // device text and the part after it is the version prefix.
            if (deviceInfo.contains(FPConstant.COLON))
            {
                blackListOSVersion = deviceInfo.split(FPConstant.COLON)[1];
                deviceInfo = deviceInfo.split(FPConstant.COLON)[0];
            }
            // The device text is matched as a substring, so an entry "MODELX" also matches a
            // device key that contains "MODELX2".
            if (deviceName.contains(deviceInfo))
            {
                if (blackListOSVersion == null)
                {
                    // An entry without a version lists the device on any OS version; the loop
                    // continues, but no later entry can clear the result.
                    isDeviceInBlacklist = true;
                    continue;
                }
                // Without a release string, versioned entries cannot match and are skipped.
                if (deviceOSVersion == null)
                {
                    continue;
                }
                // The entry version must be a prefix of the padded release; the first versioned
                // match ends the search.
                if (deviceOSVersion.indexOf(blackListOSVersion) == 0)
                {
                    isDeviceInBlacklist = true;
                    break;
                }
            }
        }
        return isDeviceInBlacklist;
    }

}
