package com.fendavio.views;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.views.text.ReactTextViewManager;

/**
 * The app's text view: React Native's text view (ReactTextView, with its props and nested text) under a name of
 * its own.
 */
public class HKJCTextViewManager extends ReactTextViewManager {

    public HKJCTextViewManager(ReactApplicationContext reactContext) {
        super();
    }

    @Override
    public String getName() {
        return "HKJCTextView";
    }
}
