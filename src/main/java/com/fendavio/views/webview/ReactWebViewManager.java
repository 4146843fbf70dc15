/*
 * Each WebView gets a Client that turns page start, finish and error into events built by
 * pageState. dispatch sends them through the dispatcher for the view's tag. The source prop loads
 * html, or else a uri. messagingEnabled adds or removes a Bridge under one fixed name, and the
 * Bridge's postMessage becomes a MessageEvent. The exported constants tie the native event names
 * to the onLoadingStart, onLoadingFinish, onLoadingError and onMessage props.
 */
package com.fendavio.views.webview;

import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.Map;

import app.events.LoadingErrorEvent;
import app.events.LoadingFinishEvent;
import app.events.LoadingStartEvent;
import app.events.MessageEvent;

/**
 * The app's web view: loads its source (a uri, or html with a baseUrl) and sends the loading events of
 * app/events to JS, and, with messagingEnabled, each window.ReactNativeWebView.postMessage(data) of the page as a
 * MessageEvent.
 */
public class ReactWebViewManager extends SimpleViewManager<WebView> {

    /**
     * The interface is added and removed under this one name, so both calls must use it.
     */
    static final String BRIDGE = "ReactNativeWebView";

    @Override
    public String getName() {
        return "ReactWebView";
    }

    /**
     * Every view gets its own Client, so loading events name the right view.
     */
    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        WebView view = new WebView(reactContext);
        view.setWebViewClient(new Client());
        return view;
    }

    /**
     * A null source, or one with neither "html" nor "uri", leaves the page as it is. If both keys
     * are present, html wins. Without baseUrl, null is passed as the base URL.
     */
    @ReactProp(name = "source")
    public void setSource(WebView view, @Nullable ReadableMap source) {
        if (source == null) {
            return;
        }
        if (source.hasKey("html")) {
            String baseUrl = source.hasKey("baseUrl") ? source.getString("baseUrl") : null;
            view.loadDataWithBaseURL(baseUrl, source.getString("html"), "text/html", "UTF-8", null);
        } else if (source.hasKey("uri")) {
            view.loadUrl(source.getString("uri"));
        }
    }

    @ReactProp(name = "javaScriptEnabled")
    public void setJavaScriptEnabled(WebView view, boolean enabled) {
        view.getSettings().setJavaScriptEnabled(enabled);
    }

    /**
     * WebView makes an added interface visible to page script only from the next page load, so
     * turning this on mid-page does not reach the page already shown.
     */
    @ReactProp(name = "messagingEnabled")
    public void setMessagingEnabled(WebView view, boolean enabled) {
        if (enabled) {
            view.addJavascriptInterface(new Bridge(view), BRIDGE);
        } else {
            view.removeJavascriptInterface(BRIDGE);
        }
    }

    /**
     * The keys must match the event names used by LoadingStartEvent, LoadingFinishEvent,
     * LoadingErrorEvent and MessageEvent. The values name the JS props that receive them.
     */
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.<String, Object>of(
                "topLoadingStart", MapBuilder.of("registrationName", "onLoadingStart"),
                "topLoadingFinish", MapBuilder.of("registrationName", "onLoadingFinish"),
                "topLoadingError", MapBuilder.of("registrationName", "onLoadingError"),
                "topMessage", MapBuilder.of("registrationName", "onMessage"));
    }

    /**
     * If the view's tag has no dispatcher, the event is dropped without notice.
     */
    private static void dispatch(WebView view, Event event) {
        EventDispatcher dispatcher = UIManagerHelper.getEventDispatcherForReactTag(UIManagerHelper.getReactContext(view), view.getId());
        if (dispatcher != null) {
            dispatcher.dispatchEvent(event);
        }
    }

    /** What a loading event tells JS about the page. */
    private static WritableMap pageState(WebView view, String url, boolean loading) {
        WritableMap event = Arguments.createMap();
        // JS numbers are doubles, so the tag is sent as one.
        event.putDouble("target", view.getId());
        event.putString("url", url);
        event.putBoolean("loading", loading);
        event.putString("title", view.getTitle());
        event.putBoolean("canGoBack", view.canGoBack());
        event.putBoolean("canGoForward", view.canGoForward());
        return event;
    }

    private static class Client extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            dispatch(view, new LoadingStartEvent(view.getId(), pageState(view, url, true)));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dispatch(view, new LoadingFinishEvent(view.getId(), pageState(view, url, false)));
        }

        /**
         * The error event has the same page fields, with failingUrl as url and loading false, plus
         * the error code and description.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            WritableMap event = pageState(view, failingUrl, false);
            event.putDouble("code", errorCode);
            event.putString("description", description);
            dispatch(view, new LoadingErrorEvent(view.getId(), event));
        }
    }

    /** window.ReactNativeWebView in the page. */
    private static class Bridge {
        private final WebView view;

        Bridge(WebView view) {
            this.view = view;
        }

        @JavascriptInterface
        public void postMessage(String message) {
            dispatch(view, new MessageEvent(view.getId(), message));
        }
    }
}
