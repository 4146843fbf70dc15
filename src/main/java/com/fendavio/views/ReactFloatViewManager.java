package com.fendavio.views;

import com.facebook.react.views.view.ReactViewManager;

/**
 * The app's float view: React Native's view (ReactViewGroup, with its props) under a name of its own.
 */
public class ReactFloatViewManager extends ReactViewManager {

    @Override
    public String getName() {
        return "ReactFloatView";
    }
}
