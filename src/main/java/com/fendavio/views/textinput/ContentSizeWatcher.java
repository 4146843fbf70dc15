package com.fendavio.views.textinput;

/**
 * Notified when the watched text input has been laid out.
 */
public interface ContentSizeWatcher extends com.facebook.react.views.textinput.ContentSizeWatcher {
  /**
   * Takes no arguments, so implementors must read the content size themselves.
   */
  void onLayout();
}
