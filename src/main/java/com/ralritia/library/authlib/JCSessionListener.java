/*
 * Receives the outcome of a ForgeRock authentication step and settles exactly one React Native
 * promise for the call named callerMethodName. On success it reads the current user's access token
 * and resolves with it, plus the previous session token ID. A node with callbacks is stored on the
 * module and then either handed to the module's sign or bind step or resolved to JS as a node map.
 * Failures are mapped to library error codes, logged through LogUtils.printAndSendLog, and
 * rejected. onSuccess and onException both clear the global API version before doing anything
 * else.
 */
package com.ralritia.library.authlib;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ralritia.library.authlib.models.AuthAccessToken;
import com.ralritia.library.authlib.models.AuthNode;
import com.ralritia.library.authlib.models.GlobalConfig;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.forgerock.android.auth.AccessToken;
import org.forgerock.android.auth.FRSession;
import org.forgerock.android.auth.FRUser;
import org.forgerock.android.auth.Logger;
import org.forgerock.android.auth.Node;
import org.forgerock.android.auth.NodeListener;
import org.forgerock.android.auth.callback.Callback;
import org.forgerock.android.auth.callback.DeviceBindingCallback;
import org.forgerock.android.auth.callback.DeviceSigningVerifierCallback;
import org.forgerock.android.auth.exception.AuthenticationRequiredException;
import org.forgerock.android.auth.exception.AuthenticationTimeoutException;

public class JCSessionListener implements NodeListener<FRSession> {
    private final String TAG = JCSessionListener.class.getSimpleName();

    /**
     * The module stores the current node. onSuccess and onException read it back only to name the
     * step in logs.
     */
    private final JCAuthlibModule mJcAuthlibModule;
    private final String callerMethodName;
    /**
     * For signing and binding nodes, this promise is handed to the module, and the module's step
     * settles it instead of this listener.
     */
    private final Promise mPromise;
    /**
     * This is forwarded to printAndSendLog. When it is false, errors reach only the local log.
     */
    private final boolean enableTraceServerLog;
    private final DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter;

    public JCSessionListener(
        JCAuthlibModule jcAuthlibModule,
        String callerMethodName,
        DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter,
        boolean enableTraceServerLog,
        Promise promise
    ) {
        this.mJcAuthlibModule = jcAuthlibModule;
        this.callerMethodName = callerMethodName;
        this.mPromise = promise;
        this.eventEmitter = eventEmitter;
        this.enableTraceServerLog = enableTraceServerLog;
    }

    @Override
    public void onSuccess(FRSession result) {
        LogUtils.d(TAG, "onSuccess trigger"
                        + ", callerMethodName: " + this.callerMethodName);
        // The API version is reset whether the journey ends in success or in an exception.
        GlobalConfig.sharedInstance.setApiVersion("");
        Node node = this.mJcAuthlibModule.getCurrentNode();
        // When no node has been stored yet, logs use "onSuccess" as the step name.
        String stepName = (node!=null) ? node.getStage() : "onSuccess";
        try {
            FRUser currentUser = FRUser.getCurrentUser();
            if (currentUser != null) {
                // getAccessToken can throw AuthenticationRequiredException, which is handled below
                // with codes 399002 or 300001.
                AccessToken accessToken = currentUser.getAccessToken();
                String previousT1Od = result.getSessionToken().getValue();

                AuthAccessToken response = AuthAccessToken.toAuthAccessToken(accessToken);
                if (response != null) {
                    // The previous token ID is attached only when the session token value is
                    // non-empty; otherwise the response keeps whatever toAuthAccessToken set.
                    if (!TextUtils.isEmpty(previousT1Od)) {
                        response.setPrevTokenId(previousT1Od);
                    }
                    mPromise.resolve(response.toWritableMap());
                } else {
                    String msg = "onSuccess trigger, accessToken is null, getAccessToken failed!";
                    LogUtils.printAndSendLog(             
                        Logger.Level.ERROR, enableTraceServerLog, eventEmitter,
                        stepName, callerMethodName, msg,
                        callerMethodName + "Error", Constants.CODE_310001, null);
                    mPromise.reject(Constants.CODE_310001, msg);
                }
            } else {
                String msg = "onSuccess trigger, currentUser is null, not logged in or SDK not initialized yet";
                LogUtils.printAndSendLog(             
                    Logger.Level.ERROR, enableTraceServerLog, eventEmitter,
                    stepName, callerMethodName, msg,
                    callerMethodName + "Error", Constants.CODE_399004, null);
                mPromise.reject(Constants.CODE_399004, msg);
            }
        } catch (AuthenticationRequiredException e) {
            String exceptionMsg = e.getMessage();
            String msg = "onSuccess trigger, throw exception: " + exceptionMsg;

            // Only the message prefix is checked. A message that starts with
            // "java.net.UnknownHostException" gets the network code 399002, the same code
            // onException uses for UnknownHostException, and any other message gets 300001.
            if (!TextUtils.isEmpty(exceptionMsg) && exceptionMsg.startsWith("java.net.UnknownHostException")) {
                LogUtils.printAndSendLog(
                    Logger.Level.ERROR, enableTraceServerLog, eventEmitter,
                    stepName, callerMethodName, msg,
                    callerMethodName + "Error", Constants.CODE_399002, null);
                mPromise.reject(Constants.CODE_399002, msg, e);
                // Returning here keeps the promise from being rejected a second time below.
                return;
            }

            LogUtils.printAndSendLog(             
                Logger.Level.ERROR, enableTraceServerLog, eventEmitter,
                stepName, callerMethodName, msg,
                callerMethodName + "Error", Constants.CODE_300001, null);
            mPromise.reject(Constants.CODE_300001, msg, e);
        }
    }

    @Override
    public void onCallbackReceived(@NonNull Node node) {
        LogUtils.d(TAG, "onCallbackReceived trigger"
                        + ", callerMethodName: " + this.callerMethodName
                        + ", node: " + node);
        String stepName = node.getStage();
        // A null or empty callback list is rejected with 305000, and no node is stored.
        if (node.getCallbacks() != null && !node.getCallbacks().isEmpty()) {
            // The node is stored before dispatch so that sign, bind and later steps can read it
            // back from the module.
            this.mJcAuthlibModule.setCurrentNode(node);
            // Only the first callback decides the route. For example, a node whose list is
            // [DeviceBindingCallback, NameCallback] goes to bind.
            Callback currentCallback = node.getCallbacks().get(0);
            if(currentCallback instanceof DeviceSigningVerifierCallback) {
                this.mJcAuthlibModule.sign(this.mPromise);
            } else if (currentCallback instanceof DeviceBindingCallback) {
                this.mJcAuthlibModule.bind(this.mPromise);
            } else {
                this.mPromise.resolve(AuthNode.toAuthNode(node).toWritableMap());
            }
        } else {
            String msg = "onCallbackReceived node callback list is empty";
            LogUtils.printAndSendLog(
                Logger.Level.ERROR, enableTraceServerLog, eventEmitter,
                stepName, callerMethodName, msg,
                callerMethodName + "Error", Constants.CODE_305000, null);
            this.mPromise.reject(Constants.CODE_305000, msg);
        }
    }

    @Override
    public void onException(@NonNull Exception e) {
        String msg = "onException trigger"
                + ", callerMethodName: " + callerMethodName
                + ", expMessage: " + e.getMessage();
        GlobalConfig.sharedInstance.setApiVersion("");
        Node node = this.mJcAuthlibModule.getCurrentNode();
        String stepName = (node!=null) ? node.getStage() : "onException";
        // The first matching instanceof test sets the code. For example, a SocketTimeoutException
        // gives 399003, and any exception type not listed keeps 300002.
        String code = Constants.CODE_300002;
        if(e instanceof AuthenticationRequiredException) {
            code = Constants.CODE_399004;
        } else if(e instanceof AuthenticationTimeoutException) {
            code = Constants.CODE_399001;
        } else if(e instanceof UnknownHostException || e instanceof ConnectException) {
            code = Constants.CODE_399002;
        } else if(e instanceof SocketTimeoutException) {
            code = Constants.CODE_399003;
        }

        LogUtils.printAndSendLog(
            Logger.Level.ERROR, enableTraceServerLog, eventEmitter,
            stepName, callerMethodName, msg,
            callerMethodName + "Error", code, e);
        // The exception is passed as the cause, so the JS side receives it along with the code and
        // message.
        mPromise.reject(code, msg, e);
    }
}
