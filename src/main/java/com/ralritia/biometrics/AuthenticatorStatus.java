/*
 * Fetches an authenticator's status from a server and passes the result to a caller's callback.
 * authenticatorStatus registers this singleton with the event center, shows loading, configures
 * the shared status manager and starts the request. When the event center delivers the
 * loaded-user-status message, onReceiveEventMessage reads the manager's data, hands it to the
 * callback, dismisses loading and unregisters. Callback and loading listener live in fields, so a
 * second call before completion replaces the first caller's ones.
 */
package com.ralritia.biometrics;

import android.os.Message;

import androidx.annotation.NonNull;

import com.ralritia.biometrics.core.business.event.center.EventCenter;
import com.ralritia.biometrics.core.business.event.center.EventListener;
import com.ralritia.biometrics.core.business.event.center.EventModel;
import com.ralritia.biometrics.core.business.manager.FidoAuthenticatorStatusManager;
import com.ralritia.biometrics.core.business.model.AuthenticatorStatusRequestParams;
import com.ralritia.biometrics.core.business.model.FidoAuthenticatorStatusModel;
import com.ralritia.biometrics.core.http.HKJCRequest;
import com.ralritia.biometrics.utils.FPConstant;
import com.ralritia.biometrics.utils.FPLog;

import java.util.HashMap;
import java.util.Map;

class AuthenticatorStatus implements EventListener {

    private final String TAG = "AuthenticatorStatus";

    private static AuthenticatorStatus instance = null;
    private EventCenter mEventCenter = null;
    /**
     * Set per request; cleared after dismissing so a repeated completion message does not dismiss
     * twice, while mCallback is kept.
     */
    private ILoadingListener mLoadingProgress;
    private IAuthenticatorStatusCallback mCallback;
    
    private AuthenticatorStatus() {
        mEventCenter = EventCenter.getInstance();
    }

    public static AuthenticatorStatus getInstance() {
        if (instance == null) {
            instance = new AuthenticatorStatus();
        }
        return instance;
    }

    void authenticatorStatus(@NonNull AuthenticatorStatusRequestParams requestParams,
                          @NonNull IAuthenticatorStatusCallback callback,
                             @NonNull ILoadingListener loadingProgress) {
        // Returning here skips registration and loading, so the callback is never invoked for a
        // null request.
        if (requestParams == null) {
            return;
        }
        // Registered before the request is sent so the completion event has a listener to reach.
        if (mEventCenter != null) {
            mEventCenter.addEventListener(this);
        }
        this.mLoadingProgress = loadingProgress;
        this.mCallback = callback;
        if (this.mLoadingProgress != null) {
            this.mLoadingProgress.showLoading();
        }

        // Static XML is fetched with GET and no parameters; otherwise the session, this device's
        // authenticator ID and language are sent as POST parameters.
        if (requestParams.isUseStaticXML()) {
            FidoAuthenticatorStatusManager.getInstance().setRequestModel(HKJCRequest.Model.GET);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("SessionID", requestParams.getSessionID());
            params.put("authenticatorID", Fingerprint.getInstance().getAuthenticatorID());
            params.put("Lang", requestParams.getLang());

            FidoAuthenticatorStatusManager.getInstance().setRequestModel(HKJCRequest.Model.POST);
            FidoAuthenticatorStatusManager.getInstance().setParams(params);
        }
        FidoAuthenticatorStatusManager.getInstance().setUrl(requestParams.getEnrollUserStatusURL());
        FidoAuthenticatorStatusManager.getInstance().requestServer(false);
        FPLog.i(TAG, "authenticatorStatus() AuthenticatorStatusRequestParams: " + requestParams);
    }

    @Override
    public void onReceiveEventMessage(Message msg) {
        // Assumes every delivered message carries an EventModel; any other object fails this cast.
        EventModel data = (EventModel)msg.obj;
        int state = data.getState();
        int reqCode = data.getRequestCode();
        FPLog.i(TAG, "onReceiveEventMessage state: " + state + ", RequestCode: " + reqCode);
        // Only the user-status code is handled; other codes leave the listener registered.
        switch (reqCode) {
            // authenticator status request finished
            case FPConstant.REQUEST_CODE_LOADED_FIDO_USERSTATUS:
                FidoAuthenticatorStatusModel fpEnrollStatusModel = FidoAuthenticatorStatusManager.getInstance().getData();
                FPLog.i(TAG, "FidoDeactivateManager FidoAuthenticatorStatusModel: " + fpEnrollStatusModel);
                if (mCallback != null) {
                    mCallback.onRequestComplete(fpEnrollStatusModel);
                }
                if (mLoadingProgress != null) {
                    mLoadingProgress.dismissLoading();    //dismiss Loading
                    mLoadingProgress = null;
                }
                // Unregistering after completion stops later events for other requests from
                // reaching this handler.
                removeEventListener();
                break;
        }
    }

    void removeEventListener() {
        if (mEventCenter != null) {
            mEventCenter.removeEventListener(this);
        }
    }

}
