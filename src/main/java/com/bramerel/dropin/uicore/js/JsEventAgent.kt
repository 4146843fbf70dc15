/*
 * Anything implementing this exposes a single JsEventReceiver through a read-only property.
 */
package com.bramerel.dropin.uicore.js

interface JsEventAgent {

  val jsEventReceiver: JsEventReceiver
}
