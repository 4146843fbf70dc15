/*
 * Provides a React Native package with no native modules and a single text view manager built with
 * the application context. Each call to createViewManagers constructs a new manager in a fresh
 * mutable list.
 */
package com.fendavio;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.fendavio.views.HKJCTextViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class RNTextViewPackage implements ReactPackage {

    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        // Returns an immutable empty list because this package adds only a view.
        return Collections.emptyList();
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        List<ViewManager> modules = new ArrayList<>();
        modules.add(new HKJCTextViewManager(reactContext));
        return modules;
    }
}
