/*
 * Wraps a FIDO UAF client SDK as one shared facade for fingerprint enrollment, login,
 * re-authentication and deregistration, plus device checks such as root, lock, platform support
 * and a device block list. initFidoSdk stores the context and SDK and sets the initialised flag
 * from the SDK callback. Most state queries return a default until the SDK, the context and that
 * flag are all present. The high-level request methods record an InfoType and hand off to the
 * enroll, authenticate, deactivate and status helpers. The raw register, authenticate, deregister
 * and notify methods call the SDK directly and throw if initFidoSdk has not run. The last fetched
 * block list is cached, so isSpecialDevice and isEnableFingerprintInApp depend on a blackList call
 * having completed first.
 */
package com.ralritia.biometrics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.qualevik.fido.client.sdk.core.AuthenticationCallback;
import com.qualevik.fido.client.sdk.core.ErrorFactory;
import com.qualevik.fido.client.sdk.core.FidoSdkFactory;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.IUafClientOperation;
import com.qualevik.fido.client.sdk.core.IUafDeregistrationCallback;
import com.qualevik.fido.client.sdk.core.IUafInitialiseCallback;
import com.qualevik.fido.client.sdk.core.IUafRegistrationExCallback;
import com.qualevik.fido.client.sdk.state.Key;
import com.qualevik.fido.client.sdk.state.Keys;
import com.qualevik.sdk.device.IXABiometricFactor;
import com.ralritia.biometrics.core.business.manager.FidoAuthenticateManager;
import com.ralritia.biometrics.core.business.manager.FidoReAuthenticationManager;
import com.ralritia.biometrics.core.business.manager.FidoValidateAuthManager;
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

import java.util.List;

/**
 * Biometrics API
 */
@Deprecated
public class Fingerprint_Deprecated {

    /**
     * Single preference key shared by every page name, so storing a new page name replaces the one
     * stored before.
     */
    private static final String KEY_REGISTER_FIRST_SHOWED = "fingerprint_register_showed";

    /**
     * Assigned only in initFidoSdk; stays null until then, and the raw SDK methods below throw
     * while it is null.
     */
    private IFidoSdk mFidoSdk;

    /**
     * Set true only by the SDK's initialise-complete callback. Read together with mFidoSdk and
     * mContext as the readiness guard for the key, status and reset queries.
     */
    private boolean IsFidoSdkInitialised = false;

    /**
     * Read when initFidoSdk runs, so setLogEnable must be called before initFidoSdk to affect
     * FPLog and the SDK log extra.
     */
    private boolean isLogEnable = false;

    /**
     * Set by setContext or initFidoSdk; every SDK and preference call here uses it.
     */
    private Context mContext;

    /**
     * Only stored and returned here.
     */
    private ISequenceNumberHandle mISequenceNumberHandle;

    /**
     * Application ID passed to getKeys and reset; an empty value makes the key queries return
     * their defaults without asking the SDK.
     */
    private String mFIDOAppID;

    /**
     * Records which flow ran last: registration sets Registered, and authenticate sets Login or
     * ReAuthentication.
     */
    private InfoType mInfoType;
    /**
     * Lazily created shared instance; the constructor is private, so getInstance is the only way
     * to get one.
     */
    private static Fingerprint_Deprecated sFingerprint;
    /**
     * Last block list received from blackList or blackListSync; isSpecialDevice reads it.
     */
    private FidoBlackListModel mBlackListModel;
    private String mUserAgent;

    /**
     * Creates the instance on the first call and returns the same one after that.
     */
    public static Fingerprint_Deprecated getInstance() {
        if (sFingerprint == null) {
            sFingerprint = new Fingerprint_Deprecated();
        }
        return sFingerprint;
    }

    /**
     * Get the device's Android ID
     *
     * @return Android ID, or an empty string when no context is set
     */
    public String getDeviceId() {
        // Without a context there is no content resolver to query, so an empty string is returned
        // instead.
        if (mContext == null) {
            return "";
        }
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private Fingerprint_Deprecated() {
    }

    /**
     * Get Fingerprint ISequenceNumberHandle
     *
     * @return ISequenceNumberHandle
     */
    public ISequenceNumberHandle getISequenceNumberHandle() {
        return mISequenceNumberHandle;
    }

    /**
     * Set Fingerprint ISequenceNumberHandle
     *
     * @param ISequenceNumberHandle ISequenceNumberHandle
     */
    public void setISequenceNumberHandle(ISequenceNumberHandle ISequenceNumberHandle) {
        mISequenceNumberHandle = ISequenceNumberHandle;
    }

    public String getFIDOAppID() {
        return mFIDOAppID;
    }

    public void setFIDOAppID(String appId) {
        mFIDOAppID = appId;
    }

    /**
     * Cancel Authentication
     */
    public void cancelAuthentication(boolean isCancel) {
        // Sets the cancel flag on the authentication helper; the no-argument cancelAuthenticate
        // below asks the same helper to cancel directly.
        AuthenFingerprint.getInstance().setCancel(isCancel);
    }

    /**
     * Cancel Registered
     */
    public void cancelRegistered(boolean isCancel) {
        EnrollFingerprint.getInstance().setCancel(isCancel);
    }

    /**
     * MIQ_Cancel_Authentication
     */
    public void cancelAuthenticate() {
        AuthenFingerprint.getInstance().cancelAuthenticate();
    }

    /**
     * MIQ_Cancel_Registered
     */
    public void cancelRegistered() {
        EnrollFingerprint.getInstance().cancelRegister();
    }

    /**
     * Interface authentication
     *
     * @param model           is AuthenticateRequestParams
     * @param authCallback    is IAuthenticationCallback
     * @param loadingListener is ILoadingListener
     */
    public void authenticate(boolean isEnableFunction, AuthenticateRequestParams model,
                             IAuthenticationCallback authCallback, ILoadingListener loadingListener) {
        // When the flag is false nothing runs, so neither the callback nor the loading listener is
        // ever invoked.
        if (isEnableFunction) {
            authenticate(model, authCallback, loadingListener);
        }
    }

    /**
     * Get Fingerprint info type
     *
     * @return InfoType
     */
    public InfoType getInfoType() {
        return mInfoType;
    }

    public boolean isLogEnable() {
        return isLogEnable;
    }

    /**
     * Set Fingerprint info type
     *
     * @param infoType is InfoType
     */
    public void setInfoType(InfoType infoType) {
        mInfoType = infoType;
    }

    /**
     * Store that the page has been viewed before
     */
    public void storeGoEnrollPageRecord(String pageName) {
        // Without a context the record is not written, and the call returns without any signal.
        if (mContext == null) {
            return;
        }

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preference.edit();
        // Overwrites any earlier page name, since one key holds a single record.
        editor.putString(KEY_REGISTER_FIRST_SHOWED, pageName);
        // apply commits asynchronously, so a read right after this call still sees the new value
        // through the same preferences instance.
        editor.apply();
    }

    /**
     * Get whether this page has been viewed before
     */
    public boolean hasGoEnrollPageRecord(String pageName) {
        // Reports false without a context even if a record was stored earlier.
        if (mContext == null) {
            return false;
        }

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mContext);
        String record = preference.getString(KEY_REGISTER_FIRST_SHOWED, null);
        // pageName is the receiver, so it must not be null; a missing record (null) compares
        // unequal and gives false.
        boolean hasRecord = pageName.equals(record);

        return hasRecord;
    }

    /**
     * Block List Device API
     *
     * @param model           is BlacklistParams
     * @param loadingListener is ILoadingListener
     */
    public void blackList(BlacklistParams model, ILoadingListener loadingListener) {
        // Fire-and-forget variant: the result is only cached in mBlackListModel and no caller
        // callback is notified.
        FPLog.i("blackList", "blackList:" + model);
        BlackList.getInstance().blackList(model, new IBlackListCallback() {
            @Override
            public void onRequestComplete(FidoBlackListModel data) {
                FPLog.i("Fingerprint_Deprecated", "blackList callback data: " + data);
                // Caches the result so that later isSpecialDevice calls can use it.
                mBlackListModel = data;
            }
        }, loadingListener);

    }

    /**
     * Block List Device API
     *
     * @param model           is BlacklistParams
     * @param loadingListener is ILoadingListener
     * @param callback        iBlackListCallback
     */
    public void blackList(BlacklistParams model, ILoadingListener loadingListener, final IBlackListCallback callback) {
        // Same as the overload above, but forwards the result to the caller's callback after
        // caching it.
        FPLog.i("Fingerprint_Deprecated", "blackList: " + model);
        BlackList.getInstance().blackList(model, new IBlackListCallback() {
            @Override
            public void onRequestComplete(FidoBlackListModel data) {
                FPLog.i("Fingerprint_Deprecated", "blackList callback data: " + data);
                // The cache is updated before the caller's callback runs, so isSpecialDevice
                // already sees the new list inside that callback.
                mBlackListModel = data;

                if (callback != null) {
                    callback.onRequestComplete(data);
                }
            }
        }, loadingListener);
    }

    /**
     * Black List Device API synchronization
     *
     * @param model BlacklistParams
     */
    public FidoBlackListModel blackListSync(@NonNull BlacklistParams model) {
        // Blocks until the list is returned; the cache is replaced even when the result is null,
        // which makes isSpecialDevice report false afterwards.
        mBlackListModel = BlackList.getInstance().blackListSync(model);
        return mBlackListModel;
    }

    /**
     * Determine whether the model is in the list of blocked devices
     *
     * @param blacklistModel FidoBlackListModel
     * @return whether the model is in the list
     */
    public boolean isDeviceInBlacklist(FidoBlackListModel blacklistModel) {
        // A missing model or an empty list means the device is not blocked.
        if (blacklistModel == null) {
            return false;
        }

        List<String> getDevices = blacklistModel.getList();
        if (getDevices == null || getDevices.isEmpty()) {
            return false;
        }

        boolean inList = false;

        // phone device
        String deviceResult = Build.BRAND + FPConstant.COMMA + Build.MANUFACTURER + FPConstant.COMMA + Build.MODEL;
        deviceResult = deviceResult.toUpperCase();

        // android Version
        String osVersion = Build.VERSION.RELEASE;
        // Pads the release to three parts joined by OS_VERSION_SPLIT, then adds a trailing
        // separator. With separator S and zero Z, a release "12" becomes "12"+S+Z+S+Z+S,
        // "12"+S+"1" becomes "12"+S+"1"+S+Z+S, and a three-part release only gets the trailing S.
        // Block-list versions are then compared as prefixes of this uniform form.
        if (osVersion != null) {
            if (osVersion.contains(FPConstant.OS_VERSION_SPLIT)) {
                if (osVersion.split(FPConstant.OS_VERSION_SPLIT).length == 2) {
                    osVersion += FPConstant.OS_VERSION_SPLIT + FPConstant.ZERO;
                }
            } else {
                osVersion += FPConstant.OS_VERSION_SPLIT + FPConstant.ZERO + FPConstant.OS_VERSION_SPLIT + FPConstant.ZERO;
            }
            osVersion += FPConstant.OS_VERSION_SPLIT;
        }
        FPLog.i("Fingerprint_Deprecated", "this phone device: " + deviceResult + ", OS Version: " + osVersion);

        FPLog.i("Fingerprint_Deprecated", "get blacklist devices: " + getDevices);

        // Each entry is upper-cased and may carry a version after FPConstant.COLON: the part
        // before it must be a substring of the device string, and the part after it must be a
        // prefix of the padded OS version. An entry without a version matches any OS version. That
        // case sets the result but keeps scanning, and nothing resets it, so the answer stays
        // true. A versioned match stops the loop at once.
        if (deviceResult != null) {
            // device + OS Version
            String device = null;
            String useVer = null;
            for (String blackDevice : getDevices) {
                if (blackDevice == null) {
                    continue;
                }
                blackDevice = blackDevice.toUpperCase();
                if (blackDevice.contains(FPConstant.COLON)) {
                    useVer = blackDevice.split(FPConstant.COLON)[1];
                    device = blackDevice.split(FPConstant.COLON)[0];
                } else {
                    useVer = null;
                    device = blackDevice;
                }
                if (deviceResult.contains(device)) {
                    if (useVer == null) {
                        inList = true;
                    } else {
                        if (osVersion != null && osVersion.indexOf(useVer) == 0) {
                            inList = true;
                            break;
                        }
                    }
                }
            }
        }

        return inList;
    }

    /**
     * Get Fingerprint Context
     *
     * @return Context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Set the Fingerprint Context
     *
     * @param context Context
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Get Fido Sdk
     *
     * @return IFidoSdk
     */
    public IFidoSdk getFidoSdk() {
        return mFidoSdk;
    }

    /**
     * Get fido key id
     *
     * @return key id
     */
    protected String getAuthenticatorID() {
        // With no app ID there are no keys to look up, so null is returned.
        if (TextUtils.isEmpty(getFIDOAppID())) {
            return null;
        }

        if (mFidoSdk == null || mContext == null || !IsFidoSdkInitialised) {
            return null;
        }

        Keys keys = null;
        try {
            // Checked SDK exceptions are rethrown unchecked, so callers do not get null when the
            // key lookup itself fails.
            keys = mFidoSdk.getKeys(mContext, getFIDOAppID());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        String authenticatorID = null;
        if (keys != null) {
            // Each non-null key overwrites the result, so the ID returned is that of the last
            // non-null key; null if the list is empty or holds only nulls.
            for (Key key : keys) {
                if (key == null) {
                    continue;
                }
                authenticatorID = key.getKeyId();
            }
        }

        FPLog.i("Fingerprint_Deprecated", "getAuthenticatorID() authenticatorID: " + authenticatorID + ", keys: " + keys);

        return authenticatorID;
    }

    /**
     * Is rooted device
     */
    public boolean isRootDevice() {
        boolean isRoot = false;
        // Returns false, meaning not rooted, whenever the SDK is not ready, so the two cases
        // cannot be told apart.
        if (mFidoSdk == null || mContext == null || !IsFidoSdkInitialised) {
            return false;
        }
        // Reads the "device" entry of the SDK status bundle; only the exact value "NotPassed"
        // counts as rooted.
        if ("NotPassed".equals(mFidoSdk.getStatus(mContext).getString("device"))) {
            isRoot = true;
        }

        return isRoot;
    }

    /**
     * Is the device locked
     */
    public boolean isLocked() {
        boolean isLocked = false;
        // Not-ready SDK is reported as unlocked.
        if (mFidoSdk == null || mContext == null || !IsFidoSdkInitialised) {
            return false;
        }
        // Lock status is asked for one fixed authenticator identifier; any status other than
        // Locked gives false.
        IFidoSdk.LockStatus lockStatus = mFidoSdk.getLockStatus(mContext, "D409#0102");
        if (IFidoSdk.LockStatus.Locked == lockStatus) {
            isLocked = true;
        }
        return isLocked;
    }

    /**
     * check if the phone exists in the list of blocked devices
     *
     * @return Does the phone belong to an unsupported device
     */
    public boolean isSpecialDevice() {
        // Before any block list has been fetched, no device is treated as special.
        if (mBlackListModel == null) {
            return false;
        }
        return isDeviceInBlacklist(mBlackListModel);
    }

    /**
     * Set log on and off
     *
     * @param isEnable enable log
     */
    public void setLogEnable(boolean isEnable) {
        isLogEnable = isEnable;
    }

    /**
     * Check Fingerprint Enable In App
     *
     * @return whether enable fingerprint
     */
    public boolean isEnableFingerprintInApp(boolean model) {
        // Checks run in order: the caller's enable flag, then the cached block list, then the
        // context, and only then the platform support check, so a blocked device is never checked
        // for sensor support.
        if (!model) {
            return false;
        }
        if (isSpecialDevice()) {
            return false;
        }
        if (mContext == null) {
            return false;
        }
        return isSupported(mContext);
    }

    public boolean hasRegisteredFingerInDevice() {
        boolean hasRegisteredFinger = false;
        // Returns false while the SDK is not ready, even though the enrollment check below uses
        // only the context.
        if (mFidoSdk == null || mContext == null || !IsFidoSdkInitialised) {
            return false;
        }
        try {
            // Any exception from the platform query is logged and the method reports that no
            // finger is enrolled.
            hasRegisteredFinger = IXABiometricFactor.isEnrolled(mContext);
        } catch (Exception e) {
            FPLog.i("Fingerprint_Deprecated", "IXAFingerprintFactor.hasRegisteredFinger(mContext) occur error");
        }
        FPLog.i("Fingerprint_Deprecated", "hasRegisteredFingerInDevice() hasRegisteredFinger: " + hasRegisteredFinger);

        return hasRegisteredFinger;
    }

    /**
     * Check whether the fingerprint is registered in the app
     *
     * @return whether the fingerprint is registered in the app
     */
    public boolean hasRegisteredFingerInApp() {
        // Not registered when there is no app ID or the SDK is not ready.
        if (TextUtils.isEmpty(getFIDOAppID())) {
            return false;
        }

        if (mFidoSdk == null || mContext == null || !IsFidoSdkInitialised) {
            return false;
        }

        Keys keys;
        try {
            // Lookup failures are rethrown unchecked, as in getAuthenticatorID.
            keys = mFidoSdk.getKeys(mContext, getFIDOAppID());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Registered means at least one key exists for the app ID; a null key list counts as none.
        boolean hasRegisteredFinger = keys != null && keys.size() != 0;

        FPLog.i("Fingerprint_Deprecated", "hasRegisteredFingerInApp() : " + hasRegisteredFinger + ", keys: " + keys);

        return hasRegisteredFinger;
    }

    /**
     * Get FIDO SDK reAuthenticationModel
     *
     * @return is FidoReAuthenticationModel
     */
    public FidoReAuthenticationModel reAuthenticationData() {
        // Returns whatever the re-authentication manager last stored; it may be null if no request
        // has filled it.
        return FidoReAuthenticationManager.getInstance().getData();
    }

    /**
     * Authenticate with the stored FIDO authentication request
     */
    public void sdkAuthenticate() {
        // Does nothing when no authentication request has been stored; otherwise passes the stored
        // request JSON to the authentication helper.
        FidoAuthenticateModel authenticateModel = FidoAuthenticateManager.getInstance().getData();
        if (authenticateModel != null) {
            String authJson = authenticateModel.getFidoAuthenticationRequest();
            AuthenFingerprint.getInstance().sdkAuthenticate(authJson);
        }
    }

    /**
     * Get FIDO SDK fingerprintLoginDataMap
     *
     * @return is FidoValidateAuthModel
     */
    public FidoValidateAuthModel fingerprintLoginDataMap() {
        // Returns whatever the validate-auth manager currently holds, possibly null.
        return FidoValidateAuthManager.getInstance().getData();
    }

    /**
     * Check whether the device supports fingerprints
     *
     * @param context Context
     * @return whether the device supports fingerprints
     */
    public boolean isSupported(Context context) {
        // A null context is reported as unsupported without querying the platform.
        if (context == null) {
            return false;
        }
        boolean isSupported = IXABiometricFactor.isSupported(context);
        FPLog.i("Fingerprint_Deprecated", "isSupported() isSupported: " + isSupported);

        return isSupported;
    }

    /**
     * Registration
     *
     * @param model           is EnrollRequestParams
     * @param registerCallback    is IRegistrationCallback
     * @param loadingListener is ILoadingListener
     */
    public void registration(EnrollRequestParams model, IRegistrationCallback registerCallback, ILoadingListener loadingListener) {
        // The info type is set before the helper starts, so anything that reads getInfoType during
        // enrollment sees Registered.
        mInfoType = InfoType.Registered;
        EnrollFingerprint.getInstance().registration(model, registerCallback, loadingListener);
    }

    /**
     * Authentication
     *
     * @param model           is AuthenticateRequestParams
     * @param authCallback    is IAuthenticationCallback
     * @param loadingListener is ILoadingListener
     */
    public void authenticate(AuthenticateRequestParams model, IAuthenticationCallback authCallback,
                             ILoadingListener loadingListener) {
        FPLog.i("Fingerprint_Deprecated", "authenticate: " + model);
        // Defaults to Login; the string "1" from getReAuthentication switches it to
        // ReAuthentication. model must not be null, because it is dereferenced here and in the log
        // line above.
        mInfoType = InfoType.Login;
        if ("1".equals(model.getReAuthentication())) {
            mInfoType = InfoType.ReAuthentication;
        }
        AuthenFingerprint.getInstance().authenticate(model, authCallback, loadingListener);
    }

    /**
     * Deactivate
     *
     * @param model           is DeactivateRequestParams
     * @param dCallback       is IDeregistrationCallback
     * @param loadingListener is ILoadingListener
     */
    public void deactivate(DeactivateRequestParams model, IDeregistrationCallback dCallback,
                           ILoadingListener loadingListener) {
        FPLog.i("Fingerprint_Deprecated", "deactivate: " + model);
        // Passes the request straight to the deactivate helper; mInfoType is left unchanged.
        DeactivateFingerprint.getInstance().deactivate(model, dCallback, loadingListener);
    }

    /**
     * Get authenticator Status
     *
     * @param model           AuthenticatorStatusRequestParams
     * @param callback        IAuthenticatorStatusCallback
     * @param loadingListener ILoadingListener
     */
    public void authenticatorStatus(AuthenticatorStatusRequestParams model, IAuthenticatorStatusCallback callback,
                                    ILoadingListener loadingListener) {
        FPLog.i("Fingerprint_Deprecated", "authenticatorStatus: " + model);
        // Delegates to the status helper without touching mInfoType.
        AuthenticatorStatus.getInstance().authenticatorStatus(model, callback, loadingListener);
    }

    /**
     * Whether to use fingerprint login
     *
     * @return Whether to use fingerprint login
     */
    public boolean isFingerprintLoginServiceEnable() {
        // Same result as hasRegisteredFingerInApp, including its false defaults and its unchecked
        // rethrow.
        boolean isFingerprintLoginEnableInApp = hasRegisteredFingerInApp();
        return isFingerprintLoginEnableInApp;
    }

    /**
     * Has valid keys
     *
     * @return whether the key is valid
     */
    public boolean hasValidKeys() {
        String FIDOAppID = getFIDOAppID();
        // Unlike the other key queries, the defaults here are true: with no app ID, or with the
        // SDK not ready, keys are reported valid.
        if (TextUtils.isEmpty(FIDOAppID)) {
            return true;
        }

        if (mFidoSdk == null || mContext == null || !IsFidoSdkInitialised) {
            return true;
        }
        Keys keys;
        try {
            keys = mFidoSdk.getKeys(mContext, FIDOAppID);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        boolean isValid = true;
        if (keys != null) {
            // Only the first non-null key decides the result; an empty list or one holding only
            // nulls keeps the default of true.
            for (Key key : keys) {
                if (key == null) {
                    continue;
                }
                isValid = key.isValid();
                break;
            }
        }

        FPLog.i("Fingerprint_Deprecated", "hasValidKeys() valid: " + isValid + ", keys: " + keys);

        return isValid;
    }

    /**
     * Set Fingerprint UserAgent
     *
     * @param userAgent userAgent
     */
    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    /**
     * get Fingerprint UserAgent
     *
     * @return userAgent
     */
    public String getUserAgent() {
        return mUserAgent;
    }

    /**
     * Reset FidoSdk
     */
    public void reset(final IDeregistrationCallback callback) {
        String FIDOAppID = getFIDOAppID();
        // When not ready the call returns without invoking the callback, so the caller gets
        // neither success nor failure.
        if (mFidoSdk == null || mContext == null || !IsFidoSdkInitialised) {
            return;
        }
        // Maps the SDK's deregistration outcome onto the caller's IDeregistrationCallback; a null
        // callback is allowed.
        mFidoSdk.reset(mContext, FIDOAppID, new IUafDeregistrationCallback() {
            @Override
            public void onUafDeregistrationComplete() {
                if (callback != null) {
                    callback.onDeregistrationSuccess();
                }
            }

            @Override
            public void onUafDeregistrationFailed(int errlevel, String errlocal) {
                if (callback != null) {
                    callback.onDeregistrationFailed(errlevel, errlocal);
                }
            }
        });
    }

    /**
     * Init FidoSdk
     *
     * @param context               Context
     * @param initialiseCallback IUafInitialiseCallback
     */
    public void initFidoSdk(@NonNull Context context, final IUafInitialiseCallback initialiseCallback) {
        //To initiate sdk
        mFidoSdk = FidoSdkFactory.getFidoSdk(context);
        // Also replaces any context given earlier through setContext.
        mContext = context;
        // Sets FPLog's logging switch from the flag stored by setLogEnable.
        FPLog.isPrintLog = isLogEnable();

        // Initialisation options for the SDK, passed as string values, including the logging flag
        // as "true" or "false".
        Bundle extras = new Bundle();
        extras.putString("com.qualevik.sdk.log", isLogEnable() + "");
        extras.putString("com.qualevik.sdk.healthCheck", "true");
        extras.putString("com.qualevik.sdk.screencapture.enabled", "false");
        extras.putString("com.qualevik.sdk.ignoreNativeClients", "true");
        extras.putString("com.qualevik.finger.platformApiOnly", "true");

        // The caller's callback is wrapped so that the readiness flag is updated around each
        // outcome before or after it is forwarded.
        mFidoSdk.initialise(context, extras, new IUafInitialiseCallback() {
            @Override
            public void onUafInitialiseComplete() {
                // Set before the caller is notified, so readiness checks made inside the caller's
                // callback already pass.
                IsFidoSdkInitialised = true;
                if (initialiseCallback != null) {
                    initialiseCallback.onUafInitialiseComplete();
                }

                FPLog.i("Fingerprint_Deprecated", "onUafInitialiseComplete()");
            }

            @Override
            public void onUafInitialiseFailed(int errLevel, String errLocale) {
                if (initialiseCallback != null) {
                    initialiseCallback.onUafInitialiseFailed(errLevel, errLocale);
                }

                // A failure carrying the SDK's still-initialising code leaves the flag as it is;
                // any other failure marks the SDK as not initialised.
                if (errLevel != ErrorFactory.SDK_INITIALISING_CODE) {
                    IsFidoSdkInitialised = false;
                }
                FPLog.i("Fingerprint_Deprecated", "onUafInitialiseFailed() code: " + errLevel + ", message: " + errLocale);
            }

            @Override
            public void onUafInitializeWarnings(List<com.qualevik.fido.client.sdk.core.Error> errorList) {
                if (initialiseCallback != null) {
                    initialiseCallback.onUafInitializeWarnings(errorList);
                }

                // Warnings do not change the readiness flag; they are only forwarded and, when
                // logging is on, logged.
                if (isLogEnable() && errorList != null) {
                    FPLog.i("Fingerprint_Deprecated", "onUafInitializeWarnings() errorList: " + errorList.toArray().toString());
                }
            }
        });
    }

    /**
     * fast login
     */
    public IUafClientOperation authenticate(String authRequest, AuthenticationCallback authenticationCallback) throws Exception {
        // Checks only that initFidoSdk ran, not that initialisation finished; it does not read the
        // initialised flag.
        if (mFidoSdk == null) {
            throw new Exception("please call the initFidoSdk method first");
        }
        FPLog.i("Fingerprint_Deprecated", "authenticate() fidoAuthenticationRequest: " + authRequest + ", authenticationCallback: " + authenticationCallback);

        // No authenticator filter is applied, and the standard chooser UI is set on the SDK before
        // the request starts.
        IFidoSdk.AuthenticatorFilter authenticatorFilter = IFidoSdk.AuthenticatorFilter.None;
        mFidoSdk.setAuthenticatorChoiceUI(IFidoSdk.AuthenticatorChoiceUI.Standard);

        // Returns the SDK's operation handle for the request; the result arrives through
        // authenticationCallback.
        return mFidoSdk.authenticate(mContext, authRequest, authenticatorFilter, authenticationCallback);
    }

    /**
     * Fingerprint enrollment
     */
    public IUafClientOperation register(String registerRequest, IUafRegistrationExCallback iUafRegistrationCallback) throws Exception {
        // Same precondition as authenticate: initFidoSdk must have been called.
        if (mFidoSdk == null) {
            throw new Exception("please call the initFidoSdk method first");
        }
        FPLog.i("Fingerprint_Deprecated", "register() fidoRegistrationRequest: " + registerRequest + ", iUafRegistrationExCallback: " + iUafRegistrationCallback);

        // Sets the standard chooser UI before starting, as authenticate does, and returns the
        // SDK's operation handle.
        mFidoSdk.setAuthenticatorChoiceUI(IFidoSdk.AuthenticatorChoiceUI.Standard);
        return mFidoSdk.register(mContext, registerRequest, iUafRegistrationCallback);
    }

    /**
     * Cancel fingerprint enrollment
     */
    public IUafClientOperation deregister(String deregistrationModel, IUafDeregistrationCallback iUafDeregistrationCallback) throws Exception {
        // Throws until initFidoSdk has run; unlike register and authenticate, no chooser UI is
        // set.
        if (mFidoSdk == null) {
            throw new Exception("please call the initFidoSdk method first");
        }
        FPLog.i("Fingerprint_Deprecated", "deregister() fidoDeregistrationRequest: " + deregistrationModel + ", iUafDeregistrationCallback: " + iUafDeregistrationCallback);
        return mFidoSdk.deregister(mContext, deregistrationModel, iUafDeregistrationCallback);
    }

    /**
     * upload fido sdk result
     */
    public void notifyUafResult(String fidoResponse, short resultCode) throws Exception {
        // Passes the server's response and result code back to the SDK; throws if initFidoSdk has
        // not run.
        if (mFidoSdk == null) {
            throw new Exception("please call the initFidoSdk method first");
        }
        // The short result code is widened to int only for the log text.
        FPLog.i("Fingerprint_Deprecated", "notifyUafResult() responseJson: " + fidoResponse + ", code: " + (int) resultCode);
        mFidoSdk.notifyUafResult(mContext, fidoResponse, resultCode);
    }

}
