package com.fendavio.views;

import android.graphics.Point;

import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.ReactShadowNodeImpl;

/**
 * Shadow node for the modal host view.
 */
/* package */ class HKJCModalHostShadowNode extends LayoutShadowNode {

    public HKJCModalHostShadowNode() {
    }

    @Override
    public void addChildAt(ReactShadowNodeImpl child, int i) {
        // The super call runs first, so the child is attached before its style size is set.
        super.addChildAt(child, i);

        // Size each added child to fill the modal host.
        Point modalHostSize = HKJCModalHostHelper.getModalHostSize(getThemedContext());
        // The host size is read on each add, so every child gets the size current at the moment it
        // is added.
        child.setStyleWidth(modalHostSize.x);
        child.setStyleHeight(modalHostSize.y);
    }


}
