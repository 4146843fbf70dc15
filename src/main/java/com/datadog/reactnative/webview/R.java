package com.datadog.reactnative.webview;

public final class R {
    private R() {
    }
}
