/*
 * Carries the FIDO SDK's server calls by handing each one to a singleton Fido*Manager and then
 * waiting for that manager's completion event on EventCenter. Each service* method configures its
 * manager, calls await to record the request code and callback and to subscribe, and then starts
 * the request. onReceiveEventMessage matches the event to the pending code, drops the callback and
 * the subscription, and routes the reply model to an on* handler that turns it into success or
 * failure. Only one request is pending at a time, and the first step of registration and of
 * authentication copies reply data into the shared params for the second step to send back. The
 * params for a flow must be set before its first service call, because a null params object throws
 * NullPointerException.
 */
package com.ralritia.biometrics.core.business.manager;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.qualevik.fido.client.sdk.IXUAFCommService;
import com.ralritia.biometrics.Fingerprint;
import com.ralritia.biometrics.IAuthenticationCallback;
import com.ralritia.biometrics.IRegistrationCallback;
import com.ralritia.biometrics.ISequenceNumberHandle;
import com.ralritia.biometrics.R;
import com.ralritia.biometrics.core.business.event.center.EventCenter;
import com.ralritia.biometrics.core.business.event.center.EventListener;
import com.ralritia.biometrics.core.business.event.center.EventModel;
import com.ralritia.biometrics.core.business.model.AuthenticateRequestParams;
import com.ralritia.biometrics.core.business.model.DeactivateRequestParams;
import com.ralritia.biometrics.core.business.model.EnrollRequestParams;
import com.ralritia.biometrics.core.business.model.FidoAuthenticateModel;
import com.ralritia.biometrics.core.business.model.FidoDeactivateModel;
import com.ralritia.biometrics.core.business.model.FidoEnrollModel;
import com.ralritia.biometrics.core.business.model.FidoReAuthenticationModel;
import com.ralritia.biometrics.core.business.model.FidoRegistrationModel;
import com.ralritia.biometrics.core.business.model.FidoValidateAuthModel;
import com.ralritia.biometrics.core.http.HKJCRequest;
import com.ralritia.biometrics.utils.FPConstant;
import com.ralritia.biometrics.utils.FPLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The server round trips of the FIDO SDK's registration (12001, 12002), authentication (12003, then
 * 12004 or 12005) and deactivation (12008), run through the Fido*Manager classes. Fingerprint hands
 * in the request params and callbacks before each flow. A failure reaches the SDK as a code and a
 * message that Fingerprint splits at '#': FP_REG_INFO_FAILED#subCode#message,
 * FP_REG_FIDO_FAILED#message, FP_AUTH_INFO_FAILED#message, FP_AUTH_FIDO_FAILED#fidoCode#message,
 * FP_DERE_INFO_FAILED#message and FP_DERE_FIDO_FAILED#.
 */
public class IXUAFCommServiceForFingerprint implements IXUAFCommService, EventListener {

    /**
     * Log tag for the trace line written for each matched reply event.
     */
    private static final String TAG = "IXUAFCommService";
    /**
     * Created lazily by getInstance. All flows share this one object's fields, so a new request
     * replaces the one still being awaited.
     */
    private static IXUAFCommServiceForFingerprint sInstance;

    /**
     * Used only to resolve the error strings in systemError and networkError. It must be non-null
     * before any handler builds a failure message.
     */
    private Context mContext;
    /**
     * Shared by both registration steps. serviceRequestRegistration reads it, onRegistration
     * writes the session id, client IP, challenge id and APIM session id into it, and
     * serviceRegister reads them back.
     */
    private EnrollRequestParams mEnrollRequestParams;
    /**
     * Read only by serviceRegister. When it is set and canGoNextStep returns false, the enroll
     * request is never sent.
     */
    private IRegistrationCallback mRegistrationCallback;
    /**
     * Shared by both authentication steps in the same way as mEnrollRequestParams. onAuthenticate
     * fills it, and serviceAuthenticate reads it back.
     */
    private AuthenticateRequestParams mAuthenticateRequestParams;
    /**
     * Read only by serviceAuthenticate, as the same cancellation guard that mRegistrationCallback
     * provides.
     */
    private IAuthenticationCallback mAuthenticationCallback;
    /**
     * Read by serviceRequestDeregistration. Unlike the other two params objects, no reply writes
     * into it.
     */
    private DeactivateRequestParams mDeactivateRequestParams;
    /**
     * The request whose reply is awaited, and where its outcome goes.
     */
    private int mRequestCode;
    /**
     * Callback for the pending request. Null means nothing is awaited, so onReceiveEventMessage
     * ignores every event until await sets it again.
     */
    private ServiceCallback mServiceCallback;

    /**
     * Private, so getInstance is the only way to obtain the shared object.
     */
    private IXUAFCommServiceForFingerprint() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance. A non-null
     * context replaces the stored one on every call, while null keeps the previous one, so the
     * first caller has to supply a context.
     */
    public static synchronized IXUAFCommServiceForFingerprint getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IXUAFCommServiceForFingerprint();
        }
        if (context != null) {
            sInstance.mContext = context;
        }
        return sInstance;
    }

    /**
     * Must be called before serviceRequestRegistration. The object stays shared and is mutated by
     * later steps rather than copied.
     */
    public void setEnrollRequestParams(EnrollRequestParams enrollRequestParams) {
        mEnrollRequestParams = enrollRequestParams;
    }

    public void setRegistrationCallback(IRegistrationCallback registrationCallback) {
        mRegistrationCallback = registrationCallback;
    }

    /**
     * Must be called before serviceRequestAuthentication, because serviceAuthenticate reuses the
     * same object after onAuthenticate fills it.
     */
    public void setAuthenticateRequestParams(AuthenticateRequestParams authenticateRequestParams) {
        mAuthenticateRequestParams = authenticateRequestParams;
    }

    public void setAuthenticationCallback(IAuthenticationCallback authenticationCallback) {
        mAuthenticationCallback = authenticationCallback;
    }

    /**
     * Must be called before serviceRequestDeregistration.
     */
    public void setDeactivateRequestParams(DeactivateRequestParams deactivateRequestParams) {
        mDeactivateRequestParams = deactivateRequestParams;
    }

    /**
     * First registration step. With static XML the manager is switched to GET and no params are
     * set here; otherwise it POSTs the shared registration params plus the language.
     */
    @Override
    public void serviceRequestRegistration(String username, ServiceCallback callback) {
        EnrollRequestParams params = mEnrollRequestParams;
        if (params.isUseStaticXML()) {
            FidoRegistrationManager.getInstance().setRequestModel(HKJCRequest.Model.GET);
        } else {
            Map<String, String> map = registrationParams(params);
            map.put(FPConstant.LANG, params.getLang());
            FidoRegistrationManager.getInstance().setRequestModel(HKJCRequest.Model.POST);
            FidoRegistrationManager.getInstance().setParams(map);
        }
        FidoRegistrationManager.getInstance().setUrl(params.getRegistrationURL());
        // await runs before requestServer so that the listener and the request code are already in
        // place if the completion event comes back at once.
        await(FPConstant.REQUEST_CODE_LOADED_FIDO_REGISTRATION, callback);
        FidoRegistrationManager.getInstance().requestServer(false);
    }

    @Override
    public void serviceRegister(String uafResponse, ServiceCallback callback) {
        // If the flow has given up (canGoNextStep is false), fail with the timeout code instead of
        // sending the response. In that case the timeout code also stands in the subcode position
        // of the message. With no callback set, this check is skipped.
        if (mRegistrationCallback != null && !mRegistrationCallback.canGoNextStep()) {
            callback.onServiceFailure(FPConstant.FIDO_TIMEOUT_ERROR_CODE, FPConstant.FP_REG_INFO_FAILED + FPConstant.FIDO_TIMEOUT_ERROR_CODE);
            return;
        }
        EnrollRequestParams params = mEnrollRequestParams;
        // The response is stored on the shared params before the branch, so it is recorded in the
        // static XML case too.
        params.setFidoRegistrationResponse(uafResponse);
        if (params.isUseStaticXML()) {
            FidoEnrollManager.getInstance().setRequestModel(HKJCRequest.Model.GET);
        } else {
            Map<String, String> map = registrationParams(params);
            // The APIM session id is sent only when the registration reply supplied a non-empty
            // one.
            if (!TextUtils.isEmpty(params.getApiMSessionId())) {
                map.put(FPConstant.APIMSESSIONID, params.getApiMSessionId());
            }
            // The client IP and challenge id come from onRegistration. HashMap accepts null
            // values, so they are put even if that reply left them null.
            map.put(FPConstant.CLIENTIP, params.getClientIP());
            map.put(FPConstant.CHALLENGEID, params.getChallengeId());
            map.put(FPConstant.FIDOREGISTRATIONRESPONSE, uafResponse);
            map.put(FPConstant.LANG, params.getLang());
            FidoEnrollManager.getInstance().setRequestModel(HKJCRequest.Model.POST);
            FidoEnrollManager.getInstance().setParams(map);
        }
        FidoEnrollManager.getInstance().setUrl(params.getEnrollURL());
        await(FPConstant.REQUEST_CODE_LOADED_FIDO_ENROLL, callback);
        FidoEnrollManager.getInstance().requestServer(false);
    }

    /**
     * First authentication step. The POST sends only the language and the reAuthentication flag,
     * and the manager's reply later fills the params that serviceAuthenticate sends back.
     */
    @Override
    public void serviceRequestAuthentication(String username, ServiceCallback callback) {
        AuthenticateRequestParams params = mAuthenticateRequestParams;
        if (params.isUseStaticXML()) {
            FidoAuthenticateManager.getInstance().setRequestModel(HKJCRequest.Model.GET);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put(FPConstant.LANG, params.getLang());
            map.put(FPConstant.REAUTHENTICATION, params.getReAuthentication());
            FidoAuthenticateManager.getInstance().setRequestModel(HKJCRequest.Model.POST);
            FidoAuthenticateManager.getInstance().setParams(map);
        }
        FidoAuthenticateManager.getInstance().setUrl(params.getAuthenticateURL());
        await(FPConstant.REQUEST_CODE_LOADED_FIDO_AUTHENTICATE, callback);
        FidoAuthenticateManager.getInstance().requestServer(false);
    }

    /**
     * Posts the response to the validate URL (12004, with the caller's headers), or to the
     * re-authentication URL (12005) when reAuthentication is "1".
     */
    @Override
    public void serviceAuthenticate(String uafResponse, ServiceCallback callback) {
        // Same cancellation guard as in serviceRegister, but here the message is the bare
        // FP_AUTH_INFO_FAILED prefix.
        if (mAuthenticationCallback != null && !mAuthenticationCallback.canGoNextStep()) {
            callback.onServiceFailure(FPConstant.FIDO_TIMEOUT_ERROR_CODE, FPConstant.FP_AUTH_INFO_FAILED);
            return;
        }
        AuthenticateRequestParams params = mAuthenticateRequestParams;
        params.setFidoAuthenticationResponse(uafResponse);
        // Only an exact match with FP_REAUTHENTICATION selects re-authentication. Because the
        // constant is the receiver, a null or any other value selects validation instead.
        boolean reAuthentication = FPConstant.FP_REAUTHENTICATION.equals(params.getReAuthentication());
        // The map is built even in static XML mode, although in that mode neither branch hands it
        // to a manager.
        Map<String, String> map = new HashMap<>();
        map.put(FPConstant.SESSIONID, params.getSessionId());
        if (!TextUtils.isEmpty(params.getApiMSessionId())) {
            map.put(FPConstant.APIMSESSIONID, params.getApiMSessionId());
        }
        map.put(FPConstant.CLIENTIP, params.getClientIP());
        map.put(FPConstant.CHALLENGEID, params.getChallengeId());
        // The authenticator id comes from Fingerprint, not from the params. Unlike in the
        // deregistration request, it is put even when empty.
        map.put(FPConstant.AUTHENTICATORID, Fingerprint.getInstance().getAuthenticatorID());
        map.put(FPConstant.FIDOAUTHENTICATIONRESPONSE, uafResponse);
        map.put(FPConstant.ISEWALLET, params.getIsEWallet());
        map.put(FPConstant.LANG, params.getLang());
        if (reAuthentication) {
            FidoReAuthenticationManager manager = FidoReAuthenticationManager.getInstance();
            manager.setRequestModel(params.isUseStaticXML() ? HKJCRequest.Model.GET : HKJCRequest.Model.POST);
            // In static XML mode null is passed explicitly instead of leaving the manager's
            // previous params untouched.
            manager.setParams(params.isUseStaticXML() ? null : map);
            manager.setUrl(params.getReAuthenticationURL());
            await(FPConstant.REQUEST_CODE_LOADED_FIDO_REAUTHENTICATE, callback);
            manager.requestServer(false);
        } else {
            FidoValidateAuthManager manager = FidoValidateAuthManager.getInstance();
            manager.setRequestModel(params.isUseStaticXML() ? HKJCRequest.Model.GET : HKJCRequest.Model.POST);
            // Only the validate request carries the reAuthentication flag and the caller's
            // headers. In static XML mode neither the params nor the headers are set.
            if (!params.isUseStaticXML()) {
                map.put(FPConstant.REAUTHENTICATION, params.getReAuthentication());
                manager.setParams(map);
                manager.setHeaderMap(params.getMapHeaders());
            }
            manager.setUrl(params.getValidateAuthURL());
            await(FPConstant.REQUEST_CODE_LOADED_FIDO_VALIDATEAUTH, callback);
            manager.requestServer(false);
        }
    }

    /**
     * The single deactivation step. This flow has no second request, so the reply's deregistration
     * request goes straight to the SDK.
     */
    @Override
    public void serviceRequestDeregistration(String username, ServiceCallback callback) {
        DeactivateRequestParams params = mDeactivateRequestParams;
        if (params.isUseStaticXML()) {
            FidoDeactivateManager.getInstance().setRequestModel(HKJCRequest.Model.GET);
        } else {
            Map<String, String> map = new HashMap<>();
            // The id is sent only when it is non-empty, so a device with no stored authenticator
            // id posts the language alone.
            String authenticatorID = Fingerprint.getInstance().getAuthenticatorID();
            if (!TextUtils.isEmpty(authenticatorID)) {
                map.put(FPConstant.AUTHENTICATORID, authenticatorID);
            }
            map.put(FPConstant.LANG, params.getLang());
            FidoDeactivateManager.getInstance().setRequestModel(HKJCRequest.Model.POST);
            FidoDeactivateManager.getInstance().setParams(map);
        }
        FidoDeactivateManager.getInstance().setUrl(params.getDeactivateURL());
        await(FPConstant.REQUEST_CODE_LOADED_FIDO_DEATIVATE, callback);
        FidoDeactivateManager.getInstance().requestServer(false);
    }

    @Override
    public void onReceiveEventMessage(Message message) {
        // Every event posted to EventCenter reaches this listener while it is registered, so this
        // filter drops replies for other listeners and for requests superseded by a later await.
        // The cast assumes every event carries an EventModel in message.obj.
        EventModel eventModel = (EventModel) message.obj;
        if (eventModel.getRequestCode() != mRequestCode || mServiceCallback == null) {
            return;
        }
        // The callback is cleared and the listener removed before dispatch, so each reply is
        // delivered at most once. If the handler's callback starts the next step synchronously,
        // that step's await re-subscribes without being undone.
        ServiceCallback callback = mServiceCallback;
        mServiceCallback = null;
        EventCenter.getInstance().removeEventListener(this);
        // Any state other than STATE_SUCCESS is passed on as a null model, and every handler
        // reports a null model as a network error.
        boolean received = eventModel.getState() == FPConstant.STATE_SUCCESS;
        FPLog.i(TAG, "onReceiveEventMessage requestCode: " + mRequestCode + ", state: " + eventModel.getState());
        switch (mRequestCode) {
            case FPConstant.REQUEST_CODE_LOADED_FIDO_REGISTRATION:
                onRegistration(received ? FidoRegistrationManager.getInstance().getData() : null, callback);
                break;
            case FPConstant.REQUEST_CODE_LOADED_FIDO_ENROLL:
                onEnroll(received ? FidoEnrollManager.getInstance().getData() : null, callback);
                break;
            case FPConstant.REQUEST_CODE_LOADED_FIDO_AUTHENTICATE:
                onAuthenticate(received ? FidoAuthenticateManager.getInstance().getData() : null, callback);
                break;
            case FPConstant.REQUEST_CODE_LOADED_FIDO_VALIDATEAUTH:
                onValidateAuth(received ? FidoValidateAuthManager.getInstance().getData() : null, callback);
                break;
            case FPConstant.REQUEST_CODE_LOADED_FIDO_REAUTHENTICATE:
                onReAuthentication(received ? FidoReAuthenticationManager.getInstance().getData() : null, callback);
                break;
            case FPConstant.REQUEST_CODE_LOADED_FIDO_DEATIVATE:
                onDeactivate(received ? FidoDeactivateManager.getInstance().getData() : null, callback);
                break;
            default:
                break;
        }
    }

    /**
     * A null model fails with FP_NETWORK_ERROR_CODE as both the SDK code and the subcode.
     * Otherwise the session data and sequence number are stored whatever the outcome. For example,
     * errorCode 0 with FIDO status "201" succeeds, while errorCode 0 with no status parses to -1
     * and fails with SDK code -1.
     */
    private void onRegistration(FidoRegistrationModel model, ServiceCallback callback) {
        if (model == null) {
            callback.onServiceFailure(FPConstant.FP_NETWORK_ERROR_CODE, FPConstant.FP_REG_INFO_FAILED
                    + FPConstant.FP_NETWORK_ERROR_CODE + FPConstant.SHARP + networkError());
            return;
        }
        // The enroll request sends these back.
        mEnrollRequestParams.setSessionId(model.getSessionId());
        mEnrollRequestParams.setClientIP(model.getClientIP());
        mEnrollRequestParams.setChallengeId(model.getChallengeID());
        mEnrollRequestParams.setApiMSessionId(model.getApiMSessionId());
        // Forwarded before the success checks, so a failing reply still hands its sequence number
        // to the handle.
        updateSequenceNumber(model.getSequenceNumber());
        // The error subcode, not the error code, goes into the message, and the error code becomes
        // the SDK code.
        if (!model.isSuccessful()) {
            callback.onServiceFailure(model.getErrorCode(), FPConstant.FP_REG_INFO_FAILED + model.getErrorSubCode()
                    + FPConstant.SHARP + text(model.getErrorMsg()));
        } else if (!model.isFidoSuccessful()) {
            // The SDK code here is the parsed FIDO status, and FIDO_ERROR_9001 at the end of the
            // message separates this failure from the enroll step's FIDO_ERROR_9002.
            callback.onServiceFailure(model.getFidoStatusCode(), FPConstant.FP_REG_FIDO_FAILED + systemError() + FPConstant.FIDO_ERROR_9001);
        } else {
            callback.onServiceSuccess(model.getFidoRegistrationRequest());
        }
    }

    /**
     * Copies nothing back into the params, but does forward the sequence number. Success needs
     * errorCode 0, a FIDO status of 200 or 201, and a response code equal to OPERATION_COMPLETED.
     * A missing response code counts as completed, so status "201" with no response code succeeds,
     * while any other parsed response code fails with FIDO_ERROR_9002.
     */
    private void onEnroll(FidoEnrollModel model, ServiceCallback callback) {
        if (model == null) {
            callback.onServiceFailure(FPConstant.FP_NETWORK_ERROR_CODE, FPConstant.FP_REG_INFO_FAILED
                    + FPConstant.FP_NETWORK_ERROR_CODE + FPConstant.SHARP + networkError());
            return;
        }
        updateSequenceNumber(model.getSequenceNumber());
        if (!model.isSuccessful()) {
            callback.onServiceFailure(model.getErrorCode(), FPConstant.FP_REG_INFO_FAILED + model.getErrorSubCode()
                    + FPConstant.SHARP + text(model.getErrorMsg()));
        } else if (model.isFidoSuccessful() && model.getFidoResponseCode() == FPConstant.OPERATION_COMPLETED) {
            // Enroll success hands the SDK no payload.
            callback.onServiceSuccess(null);
        } else {
            callback.onServiceFailure(model.getFidoStatusCode(), FPConstant.FP_REG_FIDO_FAILED + systemError() + FPConstant.FIDO_ERROR_9002);
        }
    }

    /**
     * Mirrors onRegistration with three differences: the challenge id comes from
     * getAuthChallengeID, no sequence number is forwarded, and the network message carries no
     * subcode. On a FIDO failure the SDK code is FIDO_TYPE_AUTHENTICATOR, and the parsed status is
     * moved into the message before the separator.
     */
    private void onAuthenticate(FidoAuthenticateModel model, ServiceCallback callback) {
        if (model == null) {
            callback.onServiceFailure(FPConstant.FP_NETWORK_ERROR_CODE, FPConstant.FP_AUTH_INFO_FAILED + networkError());
            return;
        }
        // The validate or re-authentication request sends these back.
        mAuthenticateRequestParams.setSessionId(model.getSessionId());
        mAuthenticateRequestParams.setClientIP(model.getClientIP());
        mAuthenticateRequestParams.setChallengeId(model.getAuthChallengeID());
        mAuthenticateRequestParams.setApiMSessionId(model.getApiMSessionId());
        if (!model.isSuccessful()) {
            callback.onServiceFailure(model.getErrorCode(), FPConstant.FP_AUTH_INFO_FAILED + text(model.getErrorMsg()));
        } else if (!model.isFidoSuccessful()) {
            callback.onServiceFailure(FPConstant.FIDO_TYPE_AUTHENTICATOR, FPConstant.FP_AUTH_FIDO_FAILED
                    + model.getFidoStatusCode() + FPConstant.SHARP + systemError() + FPConstant.FIDO_ERROR_9003);
        } else {
            callback.onServiceSuccess(model.getFidoAuthenticationRequest());
        }
    }

    /**
     * A null, error or FIDO-failed reply copies nothing back, and success passes the raw FIDO
     * status string to the SDK. For example, status "403" with a block reason gives
     * FP_AUTH_FIDO_FAILED + 403 + SHARP + the block reason. Without a block reason, the system
     * error text is followed by 403 inside the parenthesis constants, and a missing status shows
     * as -1.
     */
    private void onValidateAuth(FidoValidateAuthModel model, ServiceCallback callback) {
        if (model == null) {
            callback.onServiceFailure(FPConstant.FP_NETWORK_ERROR_CODE, FPConstant.FP_AUTH_INFO_FAILED + networkError());
        } else if (!model.isSuccessful()) {
            callback.onServiceFailure(model.getErrorCode(), FPConstant.FP_AUTH_INFO_FAILED + text(model.getErrorMessage()));
        } else if (!model.isFidoSuccessful()) {
            // Status 500 gives "(9500)"; otherwise a block reason replaces the message.
            String message = systemError() + FPConstant.LEFT_PARENTHESIS + model.getFidoStatusCode() + FPConstant.RIGHT_PARENTHESIS;
            if (model.getFidoStatusCode() == FPConstant.FIDO_CODE_500) {
                message = systemError() + FPConstant.FIDO_ERROR_9500;
            } else if (!TextUtils.isEmpty(model.getBlockReason())) {
                message = model.getBlockReason();
            }
            callback.onServiceFailure(FPConstant.FIDO_TYPE_VALIDATE_AUTH, FPConstant.FP_AUTH_FIDO_FAILED
                    + model.getFidoStatusCode() + FPConstant.SHARP + message);
        } else {
            callback.onServiceSuccess(model.getFidoStatus());
        }
    }

    /**
     * Follows onValidateAuth without the 500 and block-reason cases. A FIDO failure always shows
     * the parsed status in parentheses, which is -1 when the status is missing.
     */
    private void onReAuthentication(FidoReAuthenticationModel model, ServiceCallback callback) {
        if (model == null) {
            callback.onServiceFailure(FPConstant.FP_NETWORK_ERROR_CODE, FPConstant.FP_AUTH_INFO_FAILED + networkError());
        } else if (!model.isSuccessful()) {
            callback.onServiceFailure(model.getErrorCode(), FPConstant.FP_AUTH_INFO_FAILED + text(model.getErrorMessage()));
        } else if (!model.isFidoSuccessful()) {
            callback.onServiceFailure(FPConstant.FIDO_TYPE_VALIDATE_AUTH, FPConstant.FP_AUTH_FIDO_FAILED + model.getFidoStatusCode()
                    + FPConstant.SHARP + systemError() + FPConstant.LEFT_PARENTHESIS + model.getFidoStatusCode() + FPConstant.RIGHT_PARENTHESIS);
        } else {
            callback.onServiceSuccess(model.getFidoStatus());
        }
    }

    /**
     * Error code 487 is a FIDO failure with the FIDO status code, as is a FIDO status other than
     * 200/201.
     */
    private void onDeactivate(FidoDeactivateModel model, ServiceCallback callback) {
        if (model == null) {
            callback.onServiceFailure(FPConstant.FP_NETWORK_ERROR_CODE, FPConstant.FP_DERE_INFO_FAILED + networkError());
        } else if (model.isSuccessful() && model.isFidoSuccessful()) {
            callback.onServiceSuccess(model.getFidoDeregistrationRequest());
        } else if (model.isSuccessful() || model.getErrorCode() == FPConstant.ERROR_CODE_487) {
            callback.onServiceFailure(model.getFidoStatusCode(), FPConstant.FP_DERE_FIDO_FAILED);
        } else {
            // Any other nonzero error code is a server failure. It carries the server's message,
            // or empty text when that message is null.
            callback.onServiceFailure(model.getErrorCode(), FPConstant.FP_DERE_INFO_FAILED + text(model.getErrorMsg()));
        }
    }

    /**
     * DeviceID, UserID and the optional BetAccount, SessionID and SequenceNumber that both
     * registration requests send.
     */
    private Map<String, String> registrationParams(EnrollRequestParams params) {
        Map<String, String> map = new HashMap<>();
        map.put(FPConstant.DEVICEID, Fingerprint.getInstance().getDeviceId());
        // The web account is sent as the user id and is put even when null.
        map.put(FPConstant.USERID, params.getWebAccount());
        if (!TextUtils.isEmpty(params.getBetAccount())) {
            map.put(FPConstant.BETACCOUNT, params.getBetAccount());
        }
        if (!TextUtils.isEmpty(params.getSessionId())) {
            map.put(FPConstant.SESSIONID, params.getSessionId());
        }
        ISequenceNumberHandle sequenceNumberHandle = Fingerprint.getInstance().getISequenceNumberHandle();
        // Read from the handle on each call, so the enroll request sends whatever value
        // onRegistration just forwarded through updateSequenceNumber.
        if (sequenceNumberHandle != null && sequenceNumberHandle.getSequenceNumber() != null) {
            map.put(FPConstant.SEQUENCENUMBER, sequenceNumberHandle.getSequenceNumber());
        }
        return map;
    }

    /**
     * Passes the reply's value on unchecked, including null. With no handle registered on
     * Fingerprint, the value is dropped.
     */
    private void updateSequenceNumber(String sequenceNumber) {
        ISequenceNumberHandle sequenceNumberHandle = Fingerprint.getInstance().getISequenceNumberHandle();
        if (sequenceNumberHandle != null) {
            sequenceNumberHandle.updateSequenceNumber(sequenceNumber);
        }
    }

    /**
     * Records one pending request. A second await before the reply overwrites the code and the
     * callback, so the earlier callback is never called.
     */
    private void await(int requestCode, ServiceCallback callback) {
        mRequestCode = requestCode;
        mServiceCallback = callback;
        EventCenter.getInstance().addEventListener(this);
    }

    /**
     * Resolved at call time from mContext, so it follows the context's current resources.
     */
    private String systemError() {
        return mContext.getString(R.string.fingerprint_system_error);
    }

    private String networkError() {
        return mContext.getString(R.string.fingerprint_network_error_msg);
    }

    /**
     * Turns a null server message into empty text, because Java string concatenation would
     * otherwise insert the word "null" into the failure message.
     */
    private static String text(String message) {
        return message == null ? "" : message;
    }
}
