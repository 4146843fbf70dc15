package com.fendavio;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.gartador.ReactActivityExtKt;

/**
 * The app's utilities for JavaScript: the device's OS type and version (OSVersionUtil) and a full restart of the
 * app (ReactActivityExt's reloadRNApp).
 */
public class RNUtilsModule extends ReactContextBaseJavaModule {

    public RNUtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return "RNUtils";
    }

    @ReactMethod
    public void getOSType(Promise promise) {
        promise.resolve(OSVersionUtil.getOSType());
    }

    @ReactMethod
    public void getOSVersion(Promise promise) {
        promise.resolve(OSVersionUtil.getOSVersion());
    }

    @ReactMethod
    public void getDeviceOSVersion(Promise promise) {
        promise.resolve(OSVersionUtil.getDeviceOSVersion());
    }

    @ReactMethod
    public void isHarmonyOS(Promise promise) {
        promise.resolve(OSVersionUtil.isHarmonyOS());
    }

    @ReactMethod
    public void getHarmonyVersion(Promise promise) {
        promise.resolve(OSVersionUtil.getHarmonyVersion());
    }

    /** Restarts the app from its launch activity, in a new process; only a React activity can ask for it. */
    @ReactMethod
    public void reloadRNApp() {
        Activity activity = getCurrentActivity();
        if (activity instanceof ReactActivity) {
            ReactActivityExtKt.reloadRNApp((ReactActivity) activity);
        }
    }
}
