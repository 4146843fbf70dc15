/*
 * Runs a two-step FIDO UAF fingerprint enrollment against a server. registration() sends the
 * registration request through FidoRegistrationManager, and the reply comes back as an EventCenter
 * event to onReceiveEventMessage. That handler copies the session, client IP, challenge and APIM
 * session values into the shared EnrollRequestParams, then hands the server's registration request
 * to the FIDO SDK's register. The SDK answers through onUafRegistrationComplete, which stores the
 * registration response and calls enroll() to post it to the enroll URL. The enroll reply arrives
 * as a second event; the SDK is told the outcome through notifyUafResult and the
 * IRegistrationCallback gets success or failure. storeAppId and clearStoreAppId keep an app ID in
 * default SharedPreferences.
 */
package com.ralritia.biometrics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.qualevik.fido.client.sdk.core.FidoSdkFactory;
import com.qualevik.fido.client.sdk.core.IChooseAuthenticatorCallback;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.IServerDataAuthenticateCallback;
import com.qualevik.fido.client.sdk.core.IUafCancellableClientOperation;
import com.qualevik.fido.client.sdk.core.IUafDeregistrationCallback;
import com.qualevik.fido.client.sdk.core.IUafRegistrationExCallback;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.fido.client.sdk.model.UafRequestWithPolicy;
import com.qualevik.fido.client.sdk.ui.PagedUIAuthenticators;
import com.google.gson.Gson;
import com.ralritia.biometrics.core.business.event.center.EventCenter;
import com.ralritia.biometrics.core.business.event.center.EventListener;
import com.ralritia.biometrics.core.business.event.center.EventModel;
import com.ralritia.biometrics.core.business.manager.FidoEnrollManager;
import com.ralritia.biometrics.core.business.manager.FidoRegistrationManager;
import com.ralritia.biometrics.core.business.model.EnrollRequestParams;
import com.ralritia.biometrics.core.business.model.FidoEnrollModel;
import com.ralritia.biometrics.core.business.model.FidoRegistrationModel;
import com.ralritia.biometrics.core.http.HKJCRequest;
import com.ralritia.biometrics.utils.FPConstant;
import com.ralritia.biometrics.utils.FPLog;

import java.util.HashMap;
import java.util.Map;

/**
 * @apiNote Fingerprint注册\指纹逻辑
 */
@Deprecated
class EnrollFingerprint implements EventListener, IUafRegistrationExCallback {

    /**
     * Log tag used with FPLog throughout this class; the "FingerprintTime" tag is used separately
     * for timing lines around SDK calls.
     */
    private final String TAG = "EnrollFingerprint";
    /**
     * Set only through setCancel and never reset inside this class. While true, registration()
     * sends nothing and onReceiveEventMessage drops every server reply.
     */
    private boolean isCancel = false;

    /**
     * Cancellable registration operation returned by the FIDO SDK.
     */
    private IUafCancellableClientOperation mCancellableClientOperation = null;

    /**
     * The item singleton.
     */
    private static EnrollFingerprint mEnrollFingerprint;
    /**
     * Registration request parameters
     */
    private EnrollRequestParams mEnrollRequestParams;
    /**
     * EventCenter , add remove listener EventModel
     */
    private EventCenter mEventCenter;
    /**
     * Registration and Enroll callback
     */
    private IRegistrationCallback mCallback;
    /**
     * loading progress
     */
    private ILoadingListener mLoadingProgress;
    /**
     * Use Fingerprint context
     */
    private Context mContext;
    /**
     * DAON FIDO SDK
     */
    private IFidoSdk mFidoSdk;

    /**
     * {@link #EnrollFingerprint()}
     *
     * @return return item singleton
     */
    public static EnrollFingerprint getInstance() {
        // Lazily creates the one shared instance. The constructor reads Fingerprint's context, so
        // Fingerprint must already hold a context on the first call.
        if (mEnrollFingerprint == null) {
            mEnrollFingerprint = new EnrollFingerprint();
        }
        return mEnrollFingerprint;
    }

    /**
     * A item singleton
     */
    private EnrollFingerprint() {
        // The context taken here is used both to obtain the FIDO SDK and to resolve every error
        // string shown to the callback.
        mEventCenter = EventCenter.getInstance();
        mContext = Fingerprint.getInstance().getContext();
        mFidoSdk = FidoSdkFactory.getFidoSdk(mContext);
    }


    /**
     * 清除保存在 SharedPreferences 中的 AppId。
     */
    void clearStoreAppId() {
        // Removes the app ID that storeAppId writes under the same key; apply() commits the edit
        // asynchronously, and an absent key leaves an empty edit.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Fingerprint.getInstance().getContext());
        SharedPreferences.Editor sharedPrefEditor = sharedPreferences.edit();
        if (sharedPreferences.contains("fingerprint_app_id_key"))
            sharedPrefEditor.remove("fingerprint_app_id_key");
        sharedPrefEditor.apply();
    }

    /**
     * Send a request to the server, register the device
     *
     * @param eRParams              {@link EnrollRequestParams}
     * @param mRegistrationCallback registration result callback
     * @param loadingListener       loading progress listener
     */
    void registration(@NonNull EnrollRequestParams eRParams, IRegistrationCallback mRegistrationCallback, ILoadingListener loadingListener) {
        // A null params object or a cancelled state returns silently: no loading is shown and no
        // callback fires.
        if (eRParams == null) {
            return;
        }
        if (isCancel) {
            return;
        }
        // The listener is added before the request goes out so the
        // REQUEST_CODE_LOADED_FIDO_REGISTRATION event is received; each terminal path later
        // removes it again.
        if (mEventCenter != null) {
            mEventCenter.addEventListener(this);
        }
        // Callback and loading listener are kept in fields shared with the SDK callbacks and event
        // handler; a second call replaces the first caller's listeners.
        this.mLoadingProgress = loadingListener;
        this.mCallback = mRegistrationCallback;
        if (mLoadingProgress != null) {
            mLoadingProgress.showLoading();
        }
        this.mEnrollRequestParams = eRParams;
        // Static XML mode sends a GET with no parameters; otherwise a POST carries the device,
        // user and optional account data built below.
        if (mEnrollRequestParams.isUseStaticXML()) {
            FidoRegistrationManager.getInstance().setRequestModel(HKJCRequest.Model.GET);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("DeviceID", Fingerprint.getInstance().getDeviceId());
            params.put("UserID", mEnrollRequestParams.getWebAccount());

            // BetAccount and SessionID are added only when non-empty, so a null or "" value leaves
            // the key out entirely.
            String betAccount = mEnrollRequestParams.getBetAccount();
            if (betAccount != null && betAccount.length() > 0) {
                params.put("BetAccount", betAccount);
            }
            String sessionId = mEnrollRequestParams.getSessionId();
            if (sessionId != null && sessionId.length() > 0) {
                params.put("SessionID", sessionId);
            }
            // The sequence number is optional: it is sent only when a handle is registered with
            // Fingerprint and it returns a non-null value.
            ISequenceNumberHandle sequenceNumberHandle = Fingerprint.getInstance().getISequenceNumberHandle();
            if (sequenceNumberHandle != null) {
                String sequenceNumber = sequenceNumberHandle.getSequenceNumber();
                if (sequenceNumber != null) {
                    params.put("SequenceNumber", sequenceNumber);
                }
            }

            // Lang is put even when null; HashMap accepts null values.
            params.put("Lang", mEnrollRequestParams.getLang());

            FidoRegistrationManager.getInstance().setRequestModel(HKJCRequest.Model.POST);
            FidoRegistrationManager.getInstance().setParams(params);
        }
        // The URL is set on every call in both modes, then the request is issued; its reply is
        // delivered to onReceiveEventMessage.
        FidoRegistrationManager.getInstance().setUrl(mEnrollRequestParams.getRegistrationURL());
        FidoRegistrationManager.getInstance().requestServer(false);

        FPLog.i(TAG, "registration() mEnrollRequestParams: " + mEnrollRequestParams);
    }

    /**
     * Cancels the SDK authentication UI if a registration operation is in progress.
     */
    public void cancelRegister() {
        // Only closes the SDK's authentication UI; it does not set isCancel or remove the event
        // listener. Before register has returned an operation the field is null and this does
        // nothing.
        FPLog.i(TAG, "cancelRegister() mCancellableClientOperation: " + mCancellableClientOperation);
        if (mCancellableClientOperation != null) {
            mCancellableClientOperation.cancelAuthenticationUI();
        }
    }

    /**
     * Second server step, called from onUafRegistrationComplete once the SDK's registration
     * response is stored. It depends on the session, client IP, challenge and APIM session values
     * copied from the registration reply; its answer arrives as REQUEST_CODE_LOADED_FIDO_ENROLL.
     */
    void enroll() {
        if (mLoadingProgress != null) {
            mLoadingProgress.showLoading();
        }

        if (mEnrollRequestParams != null && mEnrollRequestParams.isUseStaticXML()) {
            FidoEnrollManager.getInstance().setRequestModel(HKJCRequest.Model.GET);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            // SessionID is always present in the enroll parameters, holding the value the
            // registration reply set; the later non-empty check puts the same value again.
            params.put("SessionID", mEnrollRequestParams.getSessionId());
            String apimSessionId = mEnrollRequestParams.getApiMSessionId();
            // APIMSessionId and BetAccount are sent only when TextUtils reports them non-empty.
            if (!TextUtils.isEmpty(apimSessionId)) {
                params.put("APIMSessionId", apimSessionId);
            }
            params.put("ClientIP", mEnrollRequestParams.getClientIP());
            params.put("DeviceID", Fingerprint.getInstance().getDeviceId());
            params.put("UserID", mEnrollRequestParams.getWebAccount());
            String betAccount = mEnrollRequestParams.getBetAccount();
            if (!TextUtils.isEmpty(betAccount)) {
                params.put("BetAccount", betAccount);
            }
            String sessionId = mEnrollRequestParams.getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                params.put("SessionID", sessionId);
            }
            ISequenceNumberHandle sequenceNumberHandle = Fingerprint.getInstance().getISequenceNumberHandle();
            if (sequenceNumberHandle != null) {
                String sequenceNumber = sequenceNumberHandle.getSequenceNumber();
                if (sequenceNumber != null) {
                    params.put("SequenceNumber", sequenceNumber);
                }
            }
            // challengeID comes from the registration reply and fidoRegistrationResponse from the
            // SDK, tying this enroll call to that registration.
            params.put("challengeID", mEnrollRequestParams.getChallengeId());
            params.put("fidoRegistrationResponse", mEnrollRequestParams.getFidoRegistrationResponse());
            params.put("Lang", mEnrollRequestParams.getLang());

            FidoEnrollManager.getInstance().setRequestModel(HKJCRequest.Model.POST);
            FidoEnrollManager.getInstance().setParams(params);
        }

        FPLog.i(TAG, "enroll() mEnrollRequestParams: " + mEnrollRequestParams);

        FidoEnrollManager.getInstance().setUrl(mEnrollRequestParams.getEnrollURL());
        FidoEnrollManager.getInstance().requestServer(false);
    }

    /**
     * Called on every terminal path so that later events are no longer routed to this instance.
     */
    void removeEventListener() {
        if (mEventCenter != null)
            mEventCenter.removeEventListener(this);
    }

    @Override
    public void onUafRegistrationComplete(String registrationResponse) {
        FPLog.i(TAG, "onUafRegistrationComplete() registrationResponse: " + registrationResponse);
        // When the callback says the flow may not continue, the result is treated as a timeout:
        // FIDO_TIMEOUT_ERROR_CODE is reported as both code and sub-code with a null message, the
        // SDK is reset with callbacks that ignore the outcome, loading is dismissed and enroll()
        // is never called.
        if (mCallback != null && !mCallback.canGoNextStep()) {
            FPLog.i(TAG, "onUafRegistrationComplete() mCallback.canGoNextStep(): " + mCallback.canGoNextStep());
            mCallback.onRegistrationFailed(FPConstant.FIDO_TIMEOUT_ERROR_CODE, FPConstant.FIDO_TIMEOUT_ERROR_CODE, null);
            if (mFidoSdk != null)
                mFidoSdk.reset(mContext, new IUafDeregistrationCallback() {
                    @Override
                    public void onUafDeregistrationComplete() {

                    }

                    @Override
                    public void onUafDeregistrationFailed(int i, String s) {

                    }
                });
            if (mLoadingProgress != null) {
                mLoadingProgress.dismissLoading();
                mLoadingProgress = null;
            }
            removeEventListener();
            return;
        }
        // Otherwise the SDK's response is stored on the shared params, where enroll() reads it as
        // fidoRegistrationResponse.
        mEnrollRequestParams.setFidoRegistrationResponse(registrationResponse);
        enroll();
    }

    @Override
    public void onUafRegistrationFailed(com.qualevik.fido.client.sdk.core.Error error) {
        // The callback gets the raw SDK code, while the tip shows FIDO_SDK_BASE_ERROR_CODE plus
        // that code in parentheses, so SDK code 3 appears as the base value plus 3.
        FPLog.i(TAG, "onUafRegistrationFailed() error: " + error.toString());
        if (mLoadingProgress != null) {
            mLoadingProgress.dismissLoading();
            mLoadingProgress = null;
        }

        if (mCallback != null) {
            int code = FPConstant.FIDO_SDK_BASE_ERROR_CODE + error.getCode();
            String tip = mContext.getString(R.string.fingerprint_system_error) + FPConstant.LEFT_PARENTHESIS + code + FPConstant.RIGHT_PARENTHESIS;
            mCallback.onSDKRegistrationFailed(error.getCode(), tip);
        }

        removeEventListener();
    }

    /**
     * This and the next SDK callbacks are no-ops or only log; chooseAuthenticator never invokes
     * chooseAuthenticatorCallback.
     */
    @Override
    public void onUserLockWarning() {
    }

    @Override
    public void onAuthenticationAttemptFailed(Authenticator authenticator, Bundle bundle) {
    }

    @Override
    public void onPagedUIAuthenticatorsReady(PagedUIAuthenticators pagedUIAuthenticators) {
        FPLog.i(TAG, "onPagedUIAuthenticatorsReady");
    }

    @Override
    public void chooseAuthenticator(Authenticator[][] authenticators, IChooseAuthenticatorCallback chooseAuthenticatorCallback) {
        FPLog.i(TAG, "chooseAuthenticator");
    }

    @Override
    public void onServerData(String s, IServerDataAuthenticateCallback iServerDataAuthenticateCallback) {
    }


    @Override
    public void onReceiveEventMessage(Message message) {
        // message.obj is cast to EventModel without a check, so any other payload type throws a
        // ClassCastException here.
        EventModel eventModel = (EventModel) message.obj;

        int state = eventModel.getState();
        int requestCode = eventModel.getRequestCode();
        int success = eventModel.getState();
        FPLog.i(TAG, "onReceiveEventMessage state: " + state + ", RequestCode: " + requestCode + ", isCancel: " + isCancel);

        // After setCancel(true) replies are dropped before any branch runs, so no callback fires
        // and loading is not dismissed here.
        if (isCancel) return;

        // Request codes other than the two handled below fall through the switch untouched.
        switch (requestCode) {
            // Registration request answered by the server
            case FPConstant.REQUEST_CODE_LOADED_FIDO_REGISTRATION: {
                FidoRegistrationModel fidoRegistrationModel = FidoRegistrationManager.getInstance().getData();
                FPLog.i(TAG, "FidoRegistrationManager FidoRegistrationModel: " + fidoRegistrationModel);
                // A missing model or a non-success state is reported as a network error, using
                // FP_NETWORK_ERROR_CODE for both code and sub-code.
                if (fidoRegistrationModel == null || success != FPConstant.STATE_SUCCESS) {
                    FPLog.i(TAG, "FidoRegistrationManager FidoRegistrationModel: " + fidoRegistrationModel);
                    if (mCallback != null) {
                        String tip = mContext.getResources().getString(R.string.fingerprint_network_error_msg);
                        mCallback.onRegistrationFailed(FPConstant.FP_NETWORK_ERROR_CODE, FPConstant.FP_NETWORK_ERROR_CODE, tip);
                    }
                    if (mLoadingProgress != null) {
                        mLoadingProgress.dismissLoading();
                        mLoadingProgress = null;
                    }
                    removeEventListener();
                    return;
                }

                // These server values are stored on the shared params because enroll() sends them
                // back in its request.
                mEnrollRequestParams.setSessionId(fidoRegistrationModel.getSessionId());
                mEnrollRequestParams.setClientIP(fidoRegistrationModel.getClientIP());
                mEnrollRequestParams.setChallengeId(fidoRegistrationModel.getChallengeID());
                mEnrollRequestParams.setApiMSessionId(fidoRegistrationModel.getApiMSessionId());

                FPLog.i(TAG, "onReceiveEventMessage FidoRegistrationRequest: " + fidoRegistrationModel.getFidoRegistrationRequest());
                // The sequence number is updated before the success checks, so even a business
                // failure reply advances it.
                ISequenceNumberHandle sequenceNumberHandle = Fingerprint.getInstance().getISequenceNumberHandle();
                if (sequenceNumberHandle != null) {
                    sequenceNumberHandle.updateSequenceNumber(fidoRegistrationModel.getSequenceNumber());
                }
                // Two levels are checked: isSuccessful for the server call itself, then
                // isFidoSuccessful for the FIDO part of the reply.
                boolean isSuccessful = fidoRegistrationModel.isSuccessful();
                if (isSuccessful) {
                    boolean isFidoSuccessful = fidoRegistrationModel.isFidoSuccessful();
                    if (isFidoSuccessful) {
                        FPLog.i("FingerprintTime", "EnrollFingerprint call mFidoSdk.register start time: " + System.currentTimeMillis());
                        // The standard authenticator choice UI is selected before register is
                        // called.
                        mFidoSdk.setAuthenticatorChoiceUI(IFidoSdk.AuthenticatorChoiceUI.Standard);
                        try {
                            // The returned operation is kept so cancelRegister() can close the SDK
                            // UI; if register throws, the flow ends as a failure.
                            mCancellableClientOperation = (IUafCancellableClientOperation) mFidoSdk.register(mContext, fidoRegistrationModel.getFidoRegistrationRequest(), this);
                        } catch (Exception e) {
                            FPLog.i("FingerprintTime", "EnrollFingerprint call mFidoSdk.register failed: " + e.getMessage());
                            if (mCallback != null) {
                                mCallback.onRegistrationFailed(-10001, -10001, mContext.getString(R.string.fingerprint_system_error));
                            }
                            if (mLoadingProgress != null) {
                                mLoadingProgress.dismissLoading();
                                mLoadingProgress = null;
                            }
                            removeEventListener();
                        }

                        // This end-time line is logged whether register returned normally or
                        // threw.
                        FPLog.i("FingerprintTime", "EnrollFingerprint call mFidoSdk.register end time: " + System.currentTimeMillis());
                    } else {
                        if (mCallback != null) {
                            // FIDO_ERROR_9001 marks a FIDO failure at the registration step; the
                            // enroll step uses FIDO_ERROR_9002 instead.
                            String temp = mContext.getString(R.string.fingerprint_system_error) + FPConstant.FIDO_ERROR_9001;
                            mCallback.onFidoRegistrationFailed(fidoRegistrationModel.getFidoStatusCode(), temp);
                        }
                        if (mLoadingProgress != null) {
                            mLoadingProgress.dismissLoading();
                            mLoadingProgress = null;
                        }
                        removeEventListener();
                    }
                } else {
                    // A business failure passes the server's own error code, sub-code and message
                    // straight to the callback.
                    if (mCallback != null) {
                        mCallback.onRegistrationFailed(fidoRegistrationModel.getErrorCode(), fidoRegistrationModel.getErrorSubCode(), fidoRegistrationModel.getErrorMsg());
                    }
                    if (mLoadingProgress != null) {
                        mLoadingProgress.dismissLoading();
                        mLoadingProgress = null;
                    }
                    removeEventListener();
                }
                break;
            }
            // Enroll request answered by the server
            case FPConstant.REQUEST_CODE_LOADED_FIDO_ENROLL: {
                FidoEnrollModel enrollModel = FidoEnrollManager.getInstance().getData();
                // The registration model is read again because notifyUafResult needs the original
                // registration request that the SDK registered against.
                FidoRegistrationModel fidoRegistrationModel = FidoRegistrationManager.getInstance().getData();
                FPLog.i(TAG, "FidoEnrollManager FidoEnrollModel data: " + enrollModel);
                if (enrollModel == null || success != FPConstant.STATE_SUCCESS) {
                    FPLog.i(TAG, "FidoEnrollManager FidoEnrollModel data: " + enrollModel);
                    // On a network failure the SDK is notified with INTERNAL_SERVER_ERROR for that
                    // registration request before the callback is told.
                    mFidoSdk.notifyUafResult(mContext, fidoRegistrationModel.getFidoRegistrationRequest(), FPConstant.INTERNAL_SERVER_ERROR);
                    if (mCallback != null) {
                        String tip = mContext.getResources().getString(R.string.fingerprint_network_error_msg);
                        mCallback.onRegistrationFailed(FPConstant.FP_NETWORK_ERROR_CODE, FPConstant.FP_NETWORK_ERROR_CODE, tip);
                    }

                    if (mLoadingProgress != null) {
                        mLoadingProgress.dismissLoading();
                        mLoadingProgress = null;
                    }
                    removeEventListener();
                    return;
                }
                ISequenceNumberHandle sequenceNumberHandle = Fingerprint.getInstance().getISequenceNumberHandle();
                if (sequenceNumberHandle != null) {
                    // As in the registration branch, the sequence number is updated before the
                    // outcome is checked.
                    sequenceNumberHandle.updateSequenceNumber(enrollModel.getSequenceNumber());
                }
                boolean isSuccessful = enrollModel.isSuccessful();
                if (isSuccessful) {
                    boolean isFidoSuccessful = enrollModel.isFidoSuccessful();
                    // Success needs both flags true and the FIDO response code equal to
                    // OPERATION_COMPLETED; that actual code is what the SDK is notified with.
                    if (isFidoSuccessful && enrollModel.getFidoResponseCode() == FPConstant.OPERATION_COMPLETED) {
                        FPLog.i("FingerprintTime", "EnrollFingerprint call mFidoSdk.notifyUafResult start time: " + System.currentTimeMillis());
                        mFidoSdk.notifyUafResult(mContext, fidoRegistrationModel.getFidoRegistrationRequest(), enrollModel.getFidoResponseCode());
                        FPLog.i("FingerprintTime", "EnrollFingerprint call mFidoSdk.notifyUafResult end time: " + System.currentTimeMillis());
                        if (mCallback != null) {
                            mCallback.onRegistrationSuccess();
                        }
                    } else {
                        // Any other outcome notifies the SDK with INTERNAL_SERVER_ERROR, and the
                        // tip carries FIDO_ERROR_9002 to mark the enroll step.
                        mFidoSdk.notifyUafResult(mContext, fidoRegistrationModel.getFidoRegistrationRequest(), FPConstant.INTERNAL_SERVER_ERROR);
                        if (mCallback != null) {
                            String temp = mContext.getString(R.string.fingerprint_system_error) + FPConstant.FIDO_ERROR_9002;
                            mCallback.onFidoRegistrationFailed(enrollModel.getFidoStatusCode(), temp);
                        }
                    }
                } else {
                    // A business failure also notifies the SDK with INTERNAL_SERVER_ERROR, then
                    // passes the server's code, sub-code and message on.
                    mFidoSdk.notifyUafResult(mContext, fidoRegistrationModel.getFidoRegistrationRequest(), FPConstant.INTERNAL_SERVER_ERROR);
                    if (mCallback != null) {
                        mCallback.onRegistrationFailed(enrollModel.getErrorCode(), enrollModel.getErrorSubCode(), enrollModel.getErrorMsg());
                    }
                }
                // Shared cleanup for every enroll outcome except the early network-error return,
                // which does its own.
                if (mLoadingProgress != null) {
                    mLoadingProgress.dismissLoading();
                    mLoadingProgress = null;
                }

                removeEventListener();
                break;
            }
        }
    }

    /**
     * Set to true to make the flow ignore new registrations and pending server replies.
     */
    public void setCancel(boolean cancel) {
        isCancel = cancel;
    }

    /**
     * parse FidoRegistrationRequestData cache into shared preferences
     *
     * @param fidoRegistrationRequestData The AppId in the FidoRegistrationRequestData.
     */
    public void storeAppId(String fidoRegistrationRequestData) {
        // Parses a JSON array of UAF requests and reads only element 0; an empty array throws an
        // index exception, and a null JSON result throws a NullPointerException.
        UafRequestWithPolicy[] fidoRegistrationRequest = new Gson().fromJson(fidoRegistrationRequestData, UafRequestWithPolicy[].class);
        fidoRegistrationRequest[0].policy.disallowed = null;
        String appIdValue = fidoRegistrationRequest[0].header.appID;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Fingerprint.getInstance().getContext());
        SharedPreferences.Editor sharedPrefEditor = sharedPreferences.edit();
        // Written under the same key that clearStoreAppId removes; apply() stores it
        // asynchronously.
        sharedPrefEditor.putString("fingerprint_app_id_key", appIdValue);
        sharedPrefEditor.apply();
    }
}
