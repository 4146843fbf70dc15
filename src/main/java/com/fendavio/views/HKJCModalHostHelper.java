package com.fendavio.views;

import android.content.Context;
import android.graphics.Point;

import com.facebook.react.views.modal.ModalHostHelper;

/**
 * The size a modal host gives its content: React Native's modal host size for this display.
 */
/* package */ class HKJCModalHostHelper {

    static Point getModalHostSize(Context context) {
        return ModalHostHelper.getModalHostSize(context);
    }
}
