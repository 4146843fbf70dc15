package com.bramerel.dropin.uicore.js

/**
 * The abstract layer for web view.
 *
 * This layer connects web view and SDK.
 */
interface IWebView {

  /**
   * Lifecycle states of the web view, from waiting through loading and finished to dead.
   */
  enum class State {
    WAITING,
    LOADING,
    FINISHED,
    DEAD
  }

  /**
   * Being a var, callers as well as implementations can reassign it.
   */
  var state: State

  /**
   * Init the [IWebView].
   *
   * @param jsCodeInjectedAtStart JS that injects at the start of document.
   * @param jsCodeInjectedAtEnd JS that injects at the end of document.
   */
  fun init(jsCodeInjectedAtStart: () -> String, jsCodeInjectedAtEnd: () -> String)

  /**
   * Execute JS.
   *
   * @param js JS string.
   */
  fun executeJs(js: String)

  /**
   * Set a post message listener.
   *
   * @param listener The post message listener.
   */
  fun setOnJsPostMessageListener(listener: (JsMessage) -> Unit)

  /**
   * Open a URL.
   *
   * @param url The URL.
   */
  fun load(url: String)

  /** Set request interceptor. */
  fun setRequestInterceptor(interceptor: (WebViewRequest) -> WebViewResponse?)

  /** Call it before [IWebView] destroy. */
  fun destroySelf()
}
