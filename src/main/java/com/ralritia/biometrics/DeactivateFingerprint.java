/*
 * Runs a two-step deregistration: a server request through the shared FidoDeactivateManager, then,
 * if the server supplies a FIDO deregistration request, a local deregistration through the FIDO
 * client SDK. deactivate registers this singleton with the EventCenter, shows loading and sends
 * either a GET or a POST carrying the authenticator ID and language. The completion event lands in
 * onReceiveEventMessage, which either passes the server's request string to the SDK, whose
 * callbacks end the flow, or reports a failure at once. isDeactivateFlow blocks overlapping runs,
 * and finishRequest runs on every exit to dismiss loading, unregister and clear that flag.
 */
package com.ralritia.biometrics;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.qualevik.fido.client.sdk.core.FidoSdkFactory;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.IUafDeregistrationCallback;
import com.ralritia.biometrics.core.business.event.center.EventCenter;
import com.ralritia.biometrics.core.business.event.center.EventListener;
import com.ralritia.biometrics.core.business.event.center.EventModel;
import com.ralritia.biometrics.core.business.manager.FidoDeactivateManager;
import com.ralritia.biometrics.core.business.model.DeactivateRequestParams;
import com.ralritia.biometrics.core.business.model.FidoDeactivateModel;
import com.ralritia.biometrics.core.http.HKJCRequest;
import com.ralritia.biometrics.utils.FPConstant;
import com.ralritia.biometrics.utils.FPLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Deregister the FIDO service from server-end and this device.
 *
 */
@Deprecated
class DeactivateFingerprint implements EventListener, IUafDeregistrationCallback {
    private final String TAG = DeactivateFingerprint.class.getSimpleName();
    private static DeactivateFingerprint mDeactivateFingerprint;

    private Context mContext;
    private IFidoSdk mFidoSdk;

    private IDeregistrationCallback mCallback;
    private ILoadingListener mLoadingProgress;
    private EventCenter mEventCenter;

    /**
     * Set from the start of deactivate until finishRequest; while set, further deactivate calls
     * return at once.
     */
    private boolean isDeactivateFlow = false;

    /**
     * Context and SDK handle are read once here and kept for the singleton's lifetime, so a later
     * change to Fingerprint's context is not picked up.
     */
    private DeactivateFingerprint() {
        mEventCenter = EventCenter.getInstance ();
        mContext = Fingerprint.getInstance ().getContext ();
        mFidoSdk = FidoSdkFactory.getFidoSdk (mContext);
    }

    /**
     * finishRequest
     */
    private void finishRequest() {
        if (mLoadingProgress != null) {
            mLoadingProgress.dismissLoading ();
            // Nulled after dismissing so a repeated finishRequest does not dismiss it twice.
            mLoadingProgress = null;
        }
        removeEventListener();

        // Cleared last, which is what lets the next deactivate call start a new flow.
        isDeactivateFlow = false;
    }

    /**get Instance of DeactivateFingerprint
     * @return DeactivateFingerprint object
     */
    public static DeactivateFingerprint getInstance() {
        if(mDeactivateFingerprint == null) {
            mDeactivateFingerprint = new DeactivateFingerprint();
        }
        return mDeactivateFingerprint;
    }

    /**
     * removeEventListener
     */
    private void removeEventListener() {
        if (mEventCenter != null) {
            mEventCenter.removeEventListener (this);
        }
    }

    /**
     * Deactivate and deregister the FIDO service from server-end and this device.
     * @param params DeactivateRequestParams
     * @param callback callback to back to caller
     * @param progress loading listener
     */
    void deactivate(@NonNull DeactivateRequestParams params,
                    @NonNull IDeregistrationCallback callback,
                    @NonNull ILoadingListener progress) {
        // A null returns before the flag is set, so no callback fires and later flows are not
        // blocked.
        if (params == null) {
            return;
        }

        FPLog.i(TAG, "deactivate() mDeactivateParams: " + params + ", isDeactivateFlow= " + isDeactivateFlow);

        //single flow
        if (isDeactivateFlow) {
            // A call made during a running flow is dropped silently; its callback and progress are
            // never used, and the first call's stay in place.
            return;
        }
        isDeactivateFlow = true;

        //listener
        if (mEventCenter != null) {
            mEventCenter.addEventListener(this);
        }

        //loading
        this.mLoadingProgress = progress;
        //call back
        this.mCallback = callback;
        if (mLoadingProgress != null) {
            mLoadingProgress.showLoading();
        }

        //start deregister
        if (params.isUseStaticXML()) {
            //GET
            FidoDeactivateManager.getInstance().setRequestModel(HKJCRequest.Model.GET);
        } else {
            //POST
            Map<String, String> requestParams = new HashMap<String, String>();
            // The authenticator ID is sent only when non-empty, while Lang is always put, even if
            // getLang returns null.
            String authenticatorID = Fingerprint.getInstance().getAuthenticatorID();
            if (!TextUtils.isEmpty (authenticatorID)) {
                requestParams.put("authenticatorID", authenticatorID);
            }

            requestParams.put("Lang", params.getLang());
            FidoDeactivateManager.getInstance().setRequestModel(HKJCRequest.Model.POST);
            FidoDeactivateManager.getInstance().setParams(requestParams);
        }
        FidoDeactivateManager.getInstance().setUrl(params.getDeactivateURL());
        FidoDeactivateManager.getInstance().requestServer(false);
    }

    @Override
    public void onReceiveEventMessage(Message message) {
        EventModel eventModel = (EventModel)message.obj;
        int state = eventModel.getState();
        int requestCode = eventModel.getRequestCode();
        int eventState = eventModel.getState();
        FPLog.i(TAG, "onReceiveEventMessage state: " + state + ", RequestCode: " + requestCode);

        // deactivate request finished
        if (requestCode == FPConstant.REQUEST_CODE_LOADED_FIDO_DEATIVATE) {
            FidoDeactivateModel fidoDeactivateModel = FidoDeactivateManager.getInstance().getData();
            FPLog.e(TAG, "onReceiveEventMessage() DeactivateFingerprint FidoDeactivateModel: " + fidoDeactivateModel);

            // Trace: a STATE_SUCCESS event whose model reports both isSuccessful and
            // isFidoSuccessful goes on to the SDK; a null model or any other state ends as a
            // network error.
            if (fidoDeactivateModel != null && eventState == FPConstant.STATE_SUCCESS) {
                //success
                if (fidoDeactivateModel.isSuccessful()) {
                    if (fidoDeactivateModel.isFidoSuccessful()) {
                        //Fido Deactivate request string
                        String registryString = fidoDeactivateModel.getFidoDeregistrationRequest();
                        //start deregister
                        mFidoSdk.deregister (mContext, registryString, this);
                    } else {
                        //fido failed
                        if (this.mCallback != null) {
                            this.mCallback.onFidoDeregistrationFailed (fidoDeactivateModel.getFidoStatusCode ());
                        }
                        finishRequest ();
                    }
                } else {//other errors
                    // Error 487 is reported as a FIDO failure with the FIDO status code instead of
                    // the error code and message.
                    if (FPConstant.ERROR_CODE_487 == fidoDeactivateModel.getErrorCode ()) {
                        this.mCallback.onFidoDeregistrationFailed (fidoDeactivateModel.getFidoStatusCode ());
                    } else {
                        if (this.mCallback != null) {
                            this.mCallback.onDeregistrationFailed (fidoDeactivateModel.getErrorCode (), fidoDeactivateModel.getErrorMsg ());
                        }
                    }
                    finishRequest ();
                }
            } else {
                //not success
                if (this.mCallback != null) {
                    // The message comes from string resources and is paired with the fixed network
                    // error code.
                    String networkErrMsg = mContext.getResources().getString(R.string.fingerprint_network_error_msg);
                    this.mCallback.onDeregistrationFailed (FPConstant.FP_NETWORK_ERROR_CODE, networkErrMsg);
                }
                finishRequest ();
            }
        }
    }

    @Override
    public void onUafDeregistrationComplete() {
        if (mCallback != null) {
            // Success is reported only after both the server step and the local SDK deregistration
            // have finished.
            mCallback.onDeregistrationSuccess();
        }

        finishRequest();
    }

    @Override
    public void onUafDeregistrationFailed(int code, String message) {
        FPLog.e(TAG, "onUafDeregistrationFailed() code: " + code + ", message: " + message);
        // Deregister failed
        if (mCallback != null) {
            // The text shown offsets the code by FIDO_SDK_BASE_ERROR_CODE while the raw SDK code
            // is passed separately; with base B and code 3 the text ends with B+3 between the
            // parenthesis constants.
            String systemError = mContext.getString(R.string.fingerprint_system_error)
                    + FPConstant.LEFT_PARENTHESIS + (FPConstant.FIDO_SDK_BASE_ERROR_CODE + code) + FPConstant.RIGHT_PARENTHESIS;
            mCallback.onSDKDeregistrationFailed(code, systemError);
        }

        finishRequest();
    }
}
