/*
 * The manager reuses React Native's text input under the name ReactTextInput and changes only how
 * onContentSizeChange works. When JS turns the prop on, the view gets a watcher that measures the
 * text layout after each layout pass. The watcher keeps the last size it reported and sends an
 * event only when the width or height changes.
 */
package com.fendavio.views.textinput;

import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.views.textinput.ReactContentSizeChangedEvent;
import com.facebook.react.views.textinput.ReactEditText;

/**
 * The app's text input: React Native's text input (ReactEditText, with its props and events) under a name of its
 * own, whose content size reaches JS (onContentSizeChange) through a ContentSizeWatcher.
 */
public class ReactTextInputManager extends com.facebook.react.views.textinput.ReactTextInputManager {

    @Override
    public String getName() {
        return "ReactTextInput";
    }

    /**
     * A new watcher starts at 0×0, so its first layout with any non-zero size always sends an
     * event. Passing false removes the watcher.
     */
    @Override
    @ReactProp(name = "onContentSizeChange", defaultBoolean = false)
    public void setOnContentSizeChange(ReactEditText view, boolean onContentSizeChange) {
        view.setContentSizeWatcher(onContentSizeChange ? new TextInputContentSizeWatcher(view) : null);
    }

    /** Sends the size of the text (with the view's padding) each time a layout changes it. */
    private static class TextInputContentSizeWatcher implements ContentSizeWatcher {
        private final ReactEditText editText;
        private int width;
        private int height;

        TextInputContentSizeWatcher(ReactEditText editText) {
            this.editText = editText;
        }

        /**
         * Before the text has a layout, the view's own size is used. Example: compound padding
         * left 8 and right 8 around a layout width of 100 gives 116.
         */
        @Override
        public void onLayout() {
            int contentWidth = editText.getWidth();
            int contentHeight = editText.getHeight();
            if (editText.getLayout() != null) {
                contentWidth = editText.getCompoundPaddingLeft() + editText.getLayout().getWidth() + editText.getCompoundPaddingRight();
                contentHeight = editText.getCompoundPaddingTop() + editText.getLayout().getHeight() + editText.getCompoundPaddingBottom();
            }
            // An unchanged size sends nothing, so repeated layouts do not flood JS.
            if (contentWidth == width && contentHeight == height) {
                return;
            }
            width = contentWidth;
            height = contentHeight;
            EventDispatcher dispatcher = UIManagerHelper.getEventDispatcherForReactTag(UIManagerHelper.getReactContext(editText), editText.getId());
            if (dispatcher != null) {
                // Pixels are turned into density-independent units, which JS layout uses.
                dispatcher.dispatchEvent(new ReactContentSizeChangedEvent(editText.getId(), PixelUtil.toDIPFromPixel(contentWidth), PixelUtil.toDIPFromPixel(contentHeight)));
            }
        }
    }
}
