/*
 * Wraps a positioning client. init registers one listener on it, start and stop run positioning,
 * and stopServer detaches the listener and clears cached state. The listener caches the latest
 * location, state and feedback and forwards them to an IStateListener. A location or state change
 * clears any stored feedback, so hasError reports only feedback newer than the last update. init
 * must come first, because start and stop do nothing until a client exists.
 */
package com.ralritia.library.maps.position;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.ralritia.library.maps.utils.JCMapsUtils;
import com.bramerel.positioning.api.UserFeedbackInfo;
import com.bramerel.positioning.api.positioning.BramerelLocation;
import com.bramerel.positioning.api.positioning.BramerelPositioningClient;
import com.bramerel.positioning.api.positioning.BramerelPositioningListener;
import com.bramerel.positioning.api.positioning.PositioningMode;
import com.bramerel.positioning.api.positioning.PositioningState;

public class HKJCPositionManager {
    private BramerelLocation locationInfo;
    private PositioningState state;
    private UserFeedbackInfo errorInfo;
    private BramerelPositioningClient mClient;
    private IStateListener mCallback;
    /**
     * Kept in one field so the same instance that is added to the client can later be removed from
     * it.
     */
    private BramerelPositioningListener bramerelPositioningListener = new BramerelPositioningListener() {
        @Override
        public void onLocationChange(BramerelLocation locationInfo) {
            HKJCPositionManager.this.locationInfo = locationInfo;
            if (mCallback != null)
                mCallback.onLocationChange(locationInfo);

            errorInfo = null;
        }

        @Override
        // 返回用户行为反馈
        public void onFeedback(UserFeedbackInfo userFeedbackInfo) {
            errorInfo = userFeedbackInfo;
            if (mCallback != null)
                mCallback.onError(userFeedbackInfo.getCode().ordinal(), userFeedbackInfo.getMessage());
        }

        //返回定位状态
        @Override
        public void onStateChange(PositioningState state) {
            HKJCPositionManager.this.state = state;
            // Only the RUNNING state is forwarded to the callback; other states are cached without
            // notice.
            if (isRunning()) {
                if (mCallback != null)
                    mCallback.onRunning();
            }

            errorInfo = null;
        }

        @Override
        public void onPositioningModeChange(PositioningMode newMode) {

        }

        @Override
        public void onBearingChange(float v) {

        }

        @Override
        public void onWheelchairSpeedChange(float v) {

        }
    };

    public void init(LifecycleOwner owner, Context context, String apikey, String appid, IStateListener callback) {
        // Returns silently on a missing argument, leaving mClient null so later start and stop
        // calls have no effect.
        if (owner == null || context == null || TextUtils.isEmpty(apikey) || TextUtils.isEmpty(appid))
            return;
        // A second init is ignored, including its new callback, until stopServer clears the
        // client.
        if (mClient != null)
            return;

        // init positioning client
        mClient = BramerelPositioningClient.getInstance(context);
        mClient.addPositioningListener(bramerelPositioningListener);
        mCallback = callback;
    }
    public void start() {
        if (mClient != null)
            mClient.start();
    }
    public void stop() {
        if (mClient != null)
            mClient.stop();
    }

    public void resume() {
    }
  public void stopServer() {
        if (mClient != null) {
            mClient.stop();
            mClient.removePositioningListener(bramerelPositioningListener);
            // Nulling the client lets a later init register again.
            mClient = null;
        }
        this.locationInfo = null;
        this.state = null;  //定位状态
        this.errorInfo = null;  //定位错误提示信息
      }

    public boolean isRunning() {
        return state != null && state == PositioningState.RUNNING;
    }

    public PositionInfo getPositionInfo() {
        // Converts the latest cached location, which is null before the first update and after
        // stopServer.
        PositionInfo positionInfo = JCMapsUtils.toPositionInfo(getlocaitonInfo());
        if (positionInfo == null)
            return null;
        return positionInfo;
    }

    public BramerelLocation getlocaitonInfo() {
        return this.locationInfo;
    }

    public boolean hasError() {
        return errorInfo != null;
    }

}
