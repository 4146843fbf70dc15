/*
 * Runs a three-step fingerprint sign-in. First, a server request fetches a FIDO authentication
 * request. Then the FIDO SDK performs the on-device check. Finally, a second server request
 * validates or re-authenticates the signed response. authenticate() starts the first request
 * through FidoAuthenticateManager, and its reply arrives in onReceiveEventMessage, which hands the
 * request string to sdkAuthenticate. The SDK then calls onUafAuthenticationComplete, which sends
 * the response on through validateAuth or reAuthentication, and their replies come back through
 * onReceiveEventMessage. One AuthenticateRequestParams object is shared across these steps and
 * filled in as replies arrive. isAuthenticationFlow blocks a second authenticate() until a path
 * clears it, and most such paths also dismiss the loading listener and unregister from
 * EventCenter.
 */
package com.ralritia.biometrics;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.qualevik.fido.client.sdk.core.AuthenticationCallback;
import com.qualevik.fido.client.sdk.core.FidoSdkFactory;
import com.qualevik.fido.client.sdk.core.IChooseAuthenticatorCallback;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.IUafCancellableClientOperation;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.ralritia.biometrics.core.business.event.center.EventCenter;
import com.ralritia.biometrics.core.business.event.center.EventListener;
import com.ralritia.biometrics.core.business.event.center.EventModel;
import com.ralritia.biometrics.core.business.manager.FidoAuthenticateManager;
import com.ralritia.biometrics.core.business.manager.FidoReAuthenticationManager;
import com.ralritia.biometrics.core.business.manager.FidoValidateAuthManager;
import com.ralritia.biometrics.core.business.model.AuthenticateRequestParams;
import com.ralritia.biometrics.core.business.model.FidoAuthenticateModel;
import com.ralritia.biometrics.core.business.model.FidoReAuthenticationModel;
import com.ralritia.biometrics.core.business.model.FidoValidateAuthModel;
import com.ralritia.biometrics.core.http.HKJCRequest;
import com.ralritia.biometrics.utils.FPConstant;
import com.ralritia.biometrics.utils.FPLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as both the FIDO SDK's authentication callback and an EventCenter listener, so SDK results
 * and server replies both arrive on this one object and share its fields.
 */
@Deprecated
class AuthenFingerprint extends AuthenticationCallback implements EventListener {

    private final String TAG = getClass().getSimpleName();
    /**
     * Single shared instance, created lazily by getInstance(); its fields hold the state of one
     * flow at a time.
     */
    private static AuthenFingerprint mEnrollFingerprint;
    /**
     * Set per flow by authenticate(); the end paths dismiss it and then set it to null, so later
     * steps in the same flow do not dismiss it again.
     */
    private ILoadingListener mLoadingProgress;
    /**
     * Set at the start of authenticate() and cleared by the end paths or by
     * onAuthenticationAttemptFailed; while true, further authenticate() calls return without doing
     * anything.
     */
    private boolean isAuthenticationFlow = false;
    /**
     * Changed only through setCancel(); while true, authenticate() refuses to start and
     * onReceiveEventMessage ignores every server reply.
     */
    private boolean isCancel = false;

    private IAuthenticationCallback mCallback;
    /**
     * Request data reused across all three steps: supplied by the caller, completed with session,
     * client IP and challenge ids from the first reply, then given the SDK's signed response
     * before the second request.
     */
    private AuthenticateRequestParams mValidateAuth;
    private IFidoSdk mFidoSdk;
    /**
     * Handle returned by the SDK authenticate call in sdkAuthenticate(); cancelAuthenticate() uses
     * it to close the SDK's UI, and it stays null until the first SDK call.
     */
    private IUafCancellableClientOperation mCancellableClientOperation = null;

    private final EventCenter mEventCenter = EventCenter.getInstance();

    /**
     * Read from the Fingerprint singleton once, when this singleton is built, and then used for
     * the SDK factory, notifyUafResult and string resources for the life of this object.
     */
    private Context mContext = Fingerprint.getInstance().getContext();

    private AuthenFingerprint() {
        mFidoSdk = FidoSdkFactory.getFidoSdk(mContext);
    }

    /**
     * Get Fingerprint instance
     */
    public static AuthenFingerprint getInstance() {
        // Creates the instance on the first call only; later calls return the same object together
        // with whatever flow state it currently holds.
        if (mEnrollFingerprint == null) {
            mEnrollFingerprint = new AuthenFingerprint();
        }
        return mEnrollFingerprint;
    }

    /**
     * Starts a flow by registering for server events, showing loading and asking
     * FidoAuthenticateManager for the FIDO authentication request. The reply arrives as
     * REQUEST_CODE_LOADED_FIDO_AUTHENTICATE in onReceiveEventMessage.
     */
    void authenticate(@NonNull final AuthenticateRequestParams validateAuthModel, IAuthenticationCallback callback, ILoadingListener loadingProgress) {
        FPLog.i(TAG, "authenticate() isAuthenticationFlow: " + isAuthenticationFlow);
        FPLog.i(TAG, "authenticate() isCancel: " + isCancel);

        if (isAuthenticationFlow || isCancel) {
            return;
        }
        isAuthenticationFlow = true;

        if (validateAuthModel == null) {
            return;
        }

        if (mEventCenter != null) {
            // Registration comes before the server request is sent, so this object is already
            // listening when the reply is posted.
            mEventCenter.addEventListener(this);
        }

        mLoadingProgress = loadingProgress;
        mCallback = callback;
        if (mLoadingProgress != null) {
            mLoadingProgress.showLoading();
        }

        mValidateAuth = validateAuthModel;

        // A static XML source is fetched with GET and no parameters are set here; otherwise Lang
        // and the reAuthentication flag are sent by POST.
        if (mValidateAuth.isUseStaticXML()) {
            FidoAuthenticateManager.getInstance().setRequestModel(HKJCRequest.Model.GET);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("Lang", mValidateAuth.getLang());
            params.put("reAuthentication", mValidateAuth.getReAuthentication());
            FidoAuthenticateManager.getInstance().setRequestModel(HKJCRequest.Model.POST);
            FidoAuthenticateManager.getInstance().setParams(params);
        }
        FidoAuthenticateManager.getInstance().setUrl(mValidateAuth.getAuthenticateURL());
        FidoAuthenticateManager.getInstance().requestServer(false);
        FPLog.i(TAG, "authenticate() AuthenticateRequestParams : " + validateAuthModel);
    }

    /**
     * Second step of a normal sign-in: sends the SDK's signed response, together with the ids
     * gathered from the first reply, to the validate-auth URL. The reply comes back as
     * REQUEST_CODE_LOADED_FIDO_VALIDATEAUTH.
     */
    private void validateAuth(final AuthenticateRequestParams validateAuthModel) {
        FPLog.i("DaonFidoTime", "AuthFingerprint validateAuth method start time: " + System.currentTimeMillis());
        if (validateAuthModel == null) {
            return;
        }
        if (mLoadingProgress != null) {
            mLoadingProgress.showLoading();
        }
        mValidateAuth = validateAuthModel;
        if (mValidateAuth.isUseStaticXML()) {
            FidoValidateAuthManager.getInstance().setRequestModel(HKJCRequest.Model.GET);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("SessionID", validateAuthModel.getSessionId());
            String apiMSessionId = validateAuthModel.getApiMSessionId();
            // APIMSessionId is sent only when the first reply supplied a non-empty value;
            // TextUtils.isEmpty treats null and an empty string alike.
            if (!TextUtils.isEmpty(apiMSessionId)) {
                params.put("APIMSessionId", apiMSessionId);
            }
            params.put("ClientIP", validateAuthModel.getClientIP());
            params.put("challengeID", validateAuthModel.getChallengeId());
            // The authenticator id comes from the Fingerprint singleton rather than from the
            // request params.
            params.put("authenticatorID", Fingerprint.getInstance().getAuthenticatorID());
            params.put("fidoAuthenticationResponse", validateAuthModel.getFidoAuthenticationResponse());
            params.put("isEWallet", validateAuthModel.getIsEWallet());
            params.put("Lang", validateAuthModel.getLang());
            params.put("reAuthentication", validateAuthModel.getReAuthentication());
            FidoValidateAuthManager.getInstance().setRequestModel(HKJCRequest.Model.POST);
            FidoValidateAuthManager.getInstance().setParams(params);
            // Custom headers from the request params are attached only on the POST path.
            FidoValidateAuthManager.getInstance().setHeaderMap(validateAuthModel.getMapHeaders());
        }
        FidoValidateAuthManager.getInstance().setUrl(validateAuthModel.getValidateAuthURL());
        FidoValidateAuthManager.getInstance().requestServer(false);
        FPLog.i(TAG, "validateAuth() AuthenticateRequestParams : " + validateAuthModel);
        FPLog.i("FingerprintTime", "AuthFingerprint validateAuth method end time: " + System.currentTimeMillis());
    }

    /**
     * Works like validateAuth(), but posts to the re-authentication URL and sends neither the
     * reAuthentication flag nor custom headers. Its reply arrives as
     * REQUEST_CODE_LOADED_FIDO_REAUTHENTICATE.
     */
    private void reAuthentication(final AuthenticateRequestParams validateAuthModel) {
        if (validateAuthModel == null) {
            return;
        }
        if (mLoadingProgress != null) {
            mLoadingProgress.showLoading();
        }
        mValidateAuth = validateAuthModel;
        if (mValidateAuth.isUseStaticXML()) {
            FidoReAuthenticationManager.getInstance().setRequestModel(HKJCRequest.Model.GET);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("SessionID", validateAuthModel.getSessionId());
            String apiMSessionId = validateAuthModel.getApiMSessionId();
            if (!TextUtils.isEmpty(apiMSessionId)) {
                params.put("APIMSessionId", apiMSessionId);
            }
            params.put("ClientIP", validateAuthModel.getClientIP());
            params.put("challengeID", validateAuthModel.getChallengeId());
            params.put("authenticatorID", Fingerprint.getInstance().getAuthenticatorID());
            params.put("fidoAuthenticationResponse", validateAuthModel.getFidoAuthenticationResponse());
            params.put("isEWallet", validateAuthModel.getIsEWallet());
            params.put("Lang", validateAuthModel.getLang());
            FidoReAuthenticationManager.getInstance().setRequestModel(HKJCRequest.Model.POST);
            FidoReAuthenticationManager.getInstance().setParams(params);
        }
        FidoReAuthenticationManager.getInstance().setUrl(validateAuthModel.getReAuthenticationURL());
        FidoReAuthenticationManager.getInstance().requestServer(false);
        FPLog.i(TAG, "reAuthentication() AuthenticateRequestParams : " + validateAuthModel);
    }

    /**
     * cancel Authenticate
     */
    void cancelAuthenticate() {
        FPLog.i(TAG, "cancelAuthenticate() mCancellableClientOperation: " + mCancellableClientOperation);
        // Before the first sdkAuthenticate() call the handle is null and nothing happens; this
        // closes only the SDK UI and does not reset the flow flags itself.
        if (mCancellableClientOperation != null) {
            mCancellableClientOperation.cancelAuthenticationUI();
        }
    }

    /**
     * Only logs the authenticators offered; the choice callback is not invoked here, and
     * sdkAuthenticate() selects the Standard choice UI.
     */
    @Override
    public void chooseAuthenticator(Authenticator[][] onChooseAuthenticators, IChooseAuthenticatorCallback iChooseAccountCallback) {
        FPLog.i("DaonFidoTime", "AuthFingerprint chooseAuthenticator callback time: " + System.currentTimeMillis());
        FPLog.i(TAG, "chooseAuthenticator() accountInfo: " + onChooseAuthenticators + ", iChooseAccountCallback: " + iChooseAccountCallback);
    }

    /**
     * A single failed fingerprint attempt only clears isAuthenticationFlow; loading stays visible
     * and the event listener stays registered.
     */
    @Override
    public void onAuthenticationAttemptFailed(Authenticator authenticator, Bundle bundle) {
        FPLog.i(TAG, "onAuthenticationAttemptFailed() error: " + authenticator + ", params: " + bundle);
        FPLog.i("DaonFidoTime", "AuthFingerprint onAuthenticationAttemptFailed callback time: " + System.currentTimeMillis());
        isAuthenticationFlow = false;
    }

    /**
     * Called by the SDK with the signed response. If the caller's canGoNextStep() returns false,
     * the flow ends with the timeout code and the SDK is told of a server error. Otherwise the
     * response is stored and sent to the server.
     */
    @Override
    public void onUafAuthenticationComplete(String authenticationResponse) {
        FPLog.i(TAG, "onUafAuthenticationComplete() authenticationResponse: " + authenticationResponse);
        FPLog.i("DaonFidoTime", "AuthFingerprint onUafAuthenticationComplete callback start time: " + System.currentTimeMillis());
        if (mCallback != null && !mCallback.canGoNextStep()) {
            mCallback.onAuthenticationFailed(FPConstant.FIDO_TIMEOUT_ERROR_CODE, null);
            mFidoSdk.notifyUafResult(mContext, authenticationResponse, FPConstant.INTERNAL_SERVER_ERROR);
            if (mLoadingProgress != null) {
                mLoadingProgress.dismissLoading();
                mLoadingProgress = null;
            }
            isAuthenticationFlow = false;
            removeEventListener();
            return;
        }

        mValidateAuth.setFidoAuthenticationResponse(authenticationResponse);
        // Only the exact string "1" selects re-authentication; null or any other value goes to
        // validateAuth().
        if ("1".equals(mValidateAuth.getReAuthentication())) {
            reAuthentication(mValidateAuth);
        } else {
            validateAuth(mValidateAuth);
        }
        FPLog.i("DaonFidoTime", "AuthFingerprint onUafAuthenticationComplete callback end time: " + System.currentTimeMillis());
    }

    /**
     * An SDK-side failure ends the flow: loading is dismissed, the flag is cleared and the
     * listener is removed, whether or not a callback is set.
     */
    @Override
    public void onUafAuthenticationFailed(com.qualevik.fido.client.sdk.core.Error error) {
        FPLog.i("DaonFidoTime", "AuthFingerprint onUafAuthenticationFailed callback time: " + System.currentTimeMillis());
        FPLog.i(TAG, "onUafAuthenticationFailed() error: " + error.toString());
        if (mLoadingProgress != null) {
            mLoadingProgress.dismissLoading();
            mLoadingProgress = null;
        }
        isAuthenticationFlow = false;
        if (mCallback != null) {
            // SDK error codes are shown to the user offset by 90000
            int errorCode = error.getCode() + FPConstant.FIDO_SDK_BASE_ERROR_CODE;
            // The callback receives the raw SDK code, but the message shows the offset code; for
            // an SDK code c, the text ends with c + FIDO_SDK_BASE_ERROR_CODE between the
            // parenthesis constants.
            String msg = mContext.getString(R.string.fingerprint_system_error)
                    + FPConstant.LEFT_PARENTHESIS
                    + errorCode
                    + FPConstant.RIGHT_PARENTHESIS;
            mCallback.onSDKAuthenticationFailed(error.getCode(), msg);
        }

        removeEventListener();
    }

    /**
     * Handles replies from the three server managers, chosen by request code; each reply's data is
     * read back from the manager's getData() rather than from the message.
     */
    @Override
    public void onReceiveEventMessage(Message message) {
        EventModel eventModel = (EventModel) message.obj;
        int state = eventModel.getState();
        int requestCode = eventModel.getRequestCode();
        // Holds the same value as state, since both read getState().
        int eventState = eventModel.getState();
        FPLog.i(TAG, "onReceiveEventMessage state: " + state + ", RequestCode: " + requestCode
                + ",isCancel:" + isCancel);
        if (isCancel) {
            return;
        }
        // Request codes other than the three below are ignored.
        switch (requestCode) {
            case FPConstant.REQUEST_CODE_LOADED_FIDO_AUTHENTICATE: {
                FidoAuthenticateModel authenticateModel = FidoAuthenticateManager.getInstance().getData();
                FPLog.i(TAG, "FidoAuthenticateModel authenticateModel:" + authenticateModel);
                // A missing model or a non-success event state is reported as a network error and
                // ends the flow.
                if (authenticateModel != null && eventState == FPConstant.STATE_SUCCESS) {
                    // Ids from this reply are copied into the shared params so that validateAuth()
                    // or reAuthentication() can send them back.
                    mValidateAuth.setSessionId(authenticateModel.getSessionId());
                    mValidateAuth.setClientIP(authenticateModel.getClientIP());
                    mValidateAuth.setChallengeId(authenticateModel.getAuthChallengeID());
                    mValidateAuth.setApiMSessionId(authenticateModel.getApiMSessionId());
                    // isSuccessful() reflects the server call and isFidoSuccessful() reflects the
                    // FIDO status inside it; only when both are true does the flow move on to the
                    // on-device check.
                    if (authenticateModel.isSuccessful()) {

                        if (authenticateModel.isFidoSuccessful()) {
                            // Loading stays visible and the flow stays open, because the SDK
                            // callbacks continue the flow from here.
                            sdkAuthenticate(authenticateModel.getFidoAuthenticationRequest());
                        } else {
                            if (mCallback != null) {
                                String msg = mContext.getString(R.string.fingerprint_system_error);
                                int convertCode = authenticateModel.getFidoStatusCode();
                                // The message always ends with FIDO_ERROR_9003 whatever the status
                                // code; the code itself is passed separately as convertCode.
                                msg = msg + FPConstant.FIDO_ERROR_9003;
                                mCallback.onFidoAuthenticationFailed(FPConstant.FIDO_TYPE_AUTHENTICATOR, convertCode, msg);
                            }
                            if (mLoadingProgress != null) {
                                mLoadingProgress.dismissLoading();
                                mLoadingProgress = null;
                            }
                            isAuthenticationFlow = false;
                            removeEventListener();
                        }
                    } else {
                        if (mCallback != null) {
                            mCallback.onAuthenticationFailed(authenticateModel.getErrorCode(), authenticateModel.getErrorMsg());
                        }
                        if (mLoadingProgress != null) {
                            mLoadingProgress.dismissLoading();
                            mLoadingProgress = null;
                        }
                        isAuthenticationFlow = false;
                        removeEventListener();
                    }

                } else {
                    FPLog.i(TAG, "FidoAuthenticateModel authenticateModel: " + authenticateModel);
                    if (mCallback != null) {
                        String msg = mContext.getResources().getString(R.string.fingerprint_network_error_msg);
                        mCallback.onAuthenticationFailed(FPConstant.FP_NETWORK_ERROR_CODE, msg);
                    }

                    if (mLoadingProgress != null) {
                        mLoadingProgress.dismissLoading();
                        mLoadingProgress = null;
                    }
                    isAuthenticationFlow = false;
                    removeEventListener();
                }
                break;
            }
            case FPConstant.REQUEST_CODE_LOADED_FIDO_VALIDATEAUTH: {
                FidoValidateAuthModel authModel = FidoValidateAuthManager.getInstance().getData();
                FPLog.i(TAG, "FidoValidateAuthModel  authModel data: " + authModel);
                // Every outcome below reports to the SDK through notifyUafResult, so the SDK
                // learns the result whether validation succeeded or not.
                if (authModel != null && eventState == FPConstant.STATE_SUCCESS) {
                    if (authModel.isSuccessful()) {
                        if (authModel.isFidoSuccessful()) {
                            if (mCallback != null) {
                                mCallback.onAuthenticationSuccess();
                            }
                            String fidoStatus = authModel.getFidoStatus();
                            // A null or empty status falls back to "COMPLETED_SUCCESSFUL" before
                            // it is passed to the SDK.
                            if (fidoStatus == null || fidoStatus.length() == 0) {
                                fidoStatus = "COMPLETED_SUCCESSFUL";
                            }
                            FPLog.i("DaonFidoTime", "AuthFingerprint call mFidoSdk.notifyUafResult start time: " + System.currentTimeMillis());
                            mFidoSdk.notifyUafResult(mContext, fidoStatus, FPConstant.OPERATION_COMPLETED);
                            FPLog.i("DaonFidoTime", "AuthFingerprint call mFidoSdk.notifyUafResult end time: " + System.currentTimeMillis());
                        } else {
                            if (mCallback != null) {
                                String msg = mContext.getString(R.string.fingerprint_system_error);
                                // Status FIDO_CODE_500 appends FIDO_ERROR_9500. Otherwise a
                                // non-empty block reason replaces the whole text, and without one
                                // the status code is appended between the parenthesis constants;
                                // for example, code 12 with no block reason gives the system-error
                                // text, LEFT_PARENTHESIS, 12, RIGHT_PARENTHESIS.
                                if (authModel.getFidoStatusCode() == FPConstant.FIDO_CODE_500) {
                                    msg = msg + FPConstant.FIDO_ERROR_9500;
                                }else {
                                    String blockReason = authModel.getBlockReason();
                                    msg = ((blockReason == null || blockReason.length() <= 0) ? msg +
                                            FPConstant.LEFT_PARENTHESIS + authModel.getFidoStatusCode() + FPConstant.RIGHT_PARENTHESIS : blockReason);
                                }
                                mCallback.onFidoAuthenticationFailed(FPConstant.FIDO_TYPE_VALIDATE_AUTH, authModel.getFidoStatusCode(), msg);
                            }
                            // On any failure the SDK receives the stored signed response together
                            // with INTERNAL_SERVER_ERROR.
                            mFidoSdk.notifyUafResult(mContext, mValidateAuth.getFidoAuthenticationResponse(),
                                    FPConstant.INTERNAL_SERVER_ERROR);
                        }
                    } else {
                        if (mCallback != null) {
                            mCallback.onAuthenticationFailed(authModel.getErrorCode(), authModel.getErrorMessage());
                        }
                        mFidoSdk.notifyUafResult(mContext, mValidateAuth.getFidoAuthenticationResponse(),
                                FPConstant.INTERNAL_SERVER_ERROR);
                    }
                } else {
                    mFidoSdk.notifyUafResult(mContext, mValidateAuth.getFidoAuthenticationResponse(),
                            FPConstant.INTERNAL_SERVER_ERROR);
                    if (mCallback != null) {
                        String msg = mContext.getResources().getString(R.string.fingerprint_network_error_msg);
                        mCallback.onAuthenticationFailed(FPConstant.FP_NETWORK_ERROR_CODE, msg);
                    }
                }
                // Every validate-auth outcome ends the flow here, after both the callback and the
                // SDK have been told.
                if (mLoadingProgress != null) {
                    mLoadingProgress.dismissLoading();
                    mLoadingProgress = null;
                }
                isAuthenticationFlow = false;
                removeEventListener();
                break;
            }
            // Mirrors the validate-auth case, except that a failed FIDO status always shows the
            // status code and never a block reason, and on failure the SDK is told before the
            // callback.
            case FPConstant.REQUEST_CODE_LOADED_FIDO_REAUTHENTICATE: {
                FidoReAuthenticationModel data = FidoReAuthenticationManager.getInstance().getData();
                FPLog.i(TAG, "FidoReAuthenticationModel data:" + data);
                if (data != null && eventState == FPConstant.STATE_SUCCESS) {
                    if (data.isSuccessful()) {
                        if (data.isFidoSuccessful()) {
                            if (mCallback != null) {
                                mCallback.onAuthenticationSuccess();
                            }
                            String fidoStatus = data.getFidoStatus();
                            if (fidoStatus == null || fidoStatus.length() == 0) {
                                fidoStatus = "COMPLETED_SUCCESSFUL";
                            }
                            mFidoSdk.notifyUafResult(mContext, fidoStatus, FPConstant.OPERATION_COMPLETED);
                        } else {
                            mFidoSdk.notifyUafResult(mContext, mValidateAuth.getFidoAuthenticationResponse(),
                                    FPConstant.INTERNAL_SERVER_ERROR);
                            if (mCallback != null) {
                                String msg = mContext.getString(R.string.fingerprint_system_error) + FPConstant.LEFT_PARENTHESIS + data.getFidoStatusCode() + FPConstant.RIGHT_PARENTHESIS;
                                mCallback.onFidoAuthenticationFailed(FPConstant.FIDO_TYPE_VALIDATE_AUTH, data.getFidoStatusCode(), msg);
                            }
                        }
                    } else {
                        mFidoSdk.notifyUafResult(mContext, mValidateAuth.getFidoAuthenticationResponse(),
                                FPConstant.INTERNAL_SERVER_ERROR);
                        if (mCallback != null) {
                            mCallback.onAuthenticationFailed(data.getErrorCode(), data.getErrorMessage());
                        }

                    }
                } else {
                    mFidoSdk.notifyUafResult(mContext, mValidateAuth.getFidoAuthenticationResponse(),
                            FPConstant.INTERNAL_SERVER_ERROR);
                    if (mCallback != null) {
                        String msg = mContext.getResources().getString(R.string.fingerprint_network_error_msg);
                        mCallback.onAuthenticationFailed(FPConstant.FP_NETWORK_ERROR_CODE, msg);
                    }
                }
                // As for validate-auth, every re-authentication outcome ends the flow here.
                if (mLoadingProgress != null) {
                    mLoadingProgress.dismissLoading();
                    mLoadingProgress = null;
                }
                isAuthenticationFlow = false;
                removeEventListener();
            }
            break;
        }
    }

    /**
     * SDK method
     *
     * @param authenticationRequest
     */
    void sdkAuthenticate(String authenticationRequest) {
        FPLog.i("DaonFidoTime", "AuthFingerprint call mFidoSdk.authenticate start time: " + System.currentTimeMillis());
        // Starts the on-device check with no authenticator filter and the standard choice UI; the
        // SDK reports back to this object through callbacks such as onUafAuthenticationComplete
        // and onUafAuthenticationFailed.
        IFidoSdk.AuthenticatorFilter filter = IFidoSdk.AuthenticatorFilter.None;
        mFidoSdk.setAuthenticatorChoiceUI(IFidoSdk.AuthenticatorChoiceUI.Standard);
        try {
            // The returned operation is cast and kept so that cancelAuthenticate() can close the
            // SDK UI; a failed cast throws ClassCastException, which the catch below handles like
            // any other exception.
            mCancellableClientOperation = (IUafCancellableClientOperation) mFidoSdk.authenticate(mContext,
                    authenticationRequest, filter, this);
        } catch (Exception e) {
            FPLog.i("DaonFidoTime", "Authenticate Failed: " + e.getMessage());
            if (mCallback != null) {
                // Any exception from the SDK call ends the flow with code -10001 and the generic
                // system-error text.
                mCallback.onAuthenticationFailed(-10001, mContext.getString(R.string.fingerprint_system_error));
            }
            if (mLoadingProgress != null) {
                mLoadingProgress.dismissLoading();
                mLoadingProgress = null;
            }
            isAuthenticationFlow = false;
            removeEventListener();
        }
        FPLog.i("DaonFidoTime", "AuthFingerprint call mFidoSdk.authenticate end time: " + System.currentTimeMillis());
    }

    /**
     * Unregisters from EventCenter; the end paths call this, and authenticate() registers again
     * for the next flow.
     */
    public void removeEventListener() {
        if (mEventCenter != null) {
            mEventCenter.removeEventListener(this);
        }
    }

    /**
     * set Is cancel fingerprint
     */
    public void setCancel(boolean isCancel) {
        // While true, authenticate() returns at once and server replies are ignored; nothing here
        // resets it, so the caller must set it back to false before a new flow can start.
        this.isCancel = isCancel;
    }

}
