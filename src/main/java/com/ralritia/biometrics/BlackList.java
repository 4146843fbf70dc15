/*
 * Fetches a FIDO blacklist model from a server through the shared FidoBlackListManager singleton,
 * either asynchronously or by a blocking call. The asynchronous path registers this singleton with
 * the EventCenter, shows loading, sets the manager up for a GET with the caller's URL and headers,
 * and fires the request. When the event with the blacklist request code comes back,
 * onReceiveEventMessage reads the manager's data, hands it to the callback, dismisses loading and
 * unregisters. The synchronous path sets up the same manager and returns its result directly, with
 * no listener or loading involved.
 */
package com.ralritia.biometrics;

import android.os.Message;

import androidx.annotation.NonNull;

import com.ralritia.biometrics.core.business.event.center.EventCenter;
import com.ralritia.biometrics.core.business.event.center.EventListener;
import com.ralritia.biometrics.core.business.event.center.EventModel;
import com.ralritia.biometrics.core.business.manager.FidoBlackListManager;
import com.ralritia.biometrics.core.business.model.BlacklistParams;
import com.ralritia.biometrics.core.business.model.FidoBlackListModel;
import com.ralritia.biometrics.core.http.HKJCRequest;
import com.ralritia.biometrics.utils.FPConstant;
import com.ralritia.biometrics.utils.FPLog;

/**
 * Only one callback and one loading listener are held, so a second blackList call made before the
 * first result arrives replaces the first caller's callback and progress.
 */
class BlackList implements EventListener {
    private final String TAG = BlackList.class.getSimpleName();
    private static BlackList sBlackList = null;
    private EventCenter mEventCenter = EventCenter.getInstance();
    private ILoadingListener mLoadingProgress;
    private IBlackListCallback mCallback;

    private BlackList() {

    }

    /**
     * get Instance of BlackList
     * @return BlackList
     */
    public static BlackList getInstance() {
        // Created on the first call; every later call returns the same object.
        if (sBlackList == null) {
            sBlackList = new BlackList();
        }
        return sBlackList;
    }

    /**
     * blackList business function, request the blacklist from server
     * @param params
     * @param callback callback to back to caller
     * @param progress loading listener
     */
    void blackList(@NonNull BlacklistParams params,
                   @NonNull IBlackListCallback callback,
                   @NonNull ILoadingListener progress) {
        // Despite the annotation a null is tolerated: the method returns before registering or
        // showing loading, so no callback ever fires.
        if (params == null) {
            return;
        }
        if (mEventCenter != null) {
            // Registered before the request is sent, so this object is already listening when the
            // completion event is delivered.
            mEventCenter.addEventListener(this);
        }

        this.mLoadingProgress = progress;
        this.mCallback = callback;
        if (mLoadingProgress != null) {
            mLoadingProgress.showLoading();
        }

        /**Get request from server*/
        FidoBlackListManager.getInstance().setRequestModel(HKJCRequest.Model.GET);
        /**url*/
        FidoBlackListManager.getInstance().setUrl(params.getBlackListURL());
        /**header*/
        FidoBlackListManager.getInstance().setHeaderMap(params.getMapHeaders());
        /**Request*/
        FidoBlackListManager.getInstance().requestServer(false);
        FPLog.i(TAG, "blackList() BlacklistParams: " + params);
    }

    /**
     * blackList business function, request the blacklist from server
     * @param params
     * @return the fido black list model
     */
    public FidoBlackListModel blackListSync(@NonNull BlacklistParams params) {
        // A null returns null without touching the manager's settings.
        if (params == null) {
            return null;
        }
        /**Get request from server*/
        FidoBlackListManager.getInstance().setRequestModel(HKJCRequest.Model.GET);
        /**url*/
        FidoBlackListManager.getInstance().setUrl(params.getBlackListURL());
        /**header*/
        FidoBlackListManager.getInstance().setHeaderMap(params.getMapHeaders());
        FPLog.i(TAG, "blackList() BlacklistParams: " + params);
        // The result goes straight back to the caller; this path never reaches
        // onReceiveEventMessage or any callback.
        return FidoBlackListManager.getInstance().requestSync();
    }

    @Override
    public void onReceiveEventMessage(Message message) {
        EventModel eventModel = (EventModel)message.obj;
        int state = eventModel.getState();
        int requestCode = eventModel.getRequestCode();
        // Other requests' events come through the same center; only the blacklist request code is
        // handled, others are ignored and the listener stays registered.
        FPLog.i(TAG, "onReceiveEventMessage state: " + state + ", RequestCode: " + requestCode);

        // blacklist request finished
        if (requestCode == FPConstant.REQUEST_CODE_LOADED_FIDO_BLACK_LIST) {

            //data
            FidoBlackListModel fidoBlackListModel = FidoBlackListManager.getInstance().getData();
            // The result is read from the manager singleton, not from the message, and passed to
            // the callback as is, including a null.
            FPLog.e(TAG, "BlackList FidoBlackListModel: " + fidoBlackListModel);
            //callback
            if (mCallback != null) {
                mCallback.onRequestComplete(fidoBlackListModel);
            }
            //loading
            if (mLoadingProgress != null) {
                mLoadingProgress.dismissLoading();
            }
            // Unregistering ends this cycle; the next blackList call registers again.
            removeEventListener();
        }
    }

    /**
     * If called before the completion event arrives, the callback and dismissLoading are never
     * invoked for that request.
     */
    void removeEventListener() {
        if (mEventCenter != null) {
            mEventCenter.removeEventListener(this);
        }
    }
}
