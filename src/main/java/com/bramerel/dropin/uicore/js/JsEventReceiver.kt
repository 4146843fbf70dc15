package com.bramerel.dropin.uicore.js

/** Bramerel JS message receiver. */
interface JsEventReceiver {
  /**
   * Called for each JS message. Implementations decide which kinds they handle.
   */
  fun onReceive(message: JsMessage)
}
