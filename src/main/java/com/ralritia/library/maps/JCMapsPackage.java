/*
 * Gives React Native two pieces: a JCMapsModule built on the given context, and a
 * JCMapsViewManager for the native view. Each call creates a new instance and returns it in an
 * immutable one-item list.
 */
package com.ralritia.library.maps;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the JCMaps module and the JCMapsView view manager.
 */
public class JCMapsPackage implements ReactPackage {

    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        return Collections.singletonList(new JCMapsModule(reactContext));
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        return Collections.singletonList(new JCMapsViewManager());
    }
}
