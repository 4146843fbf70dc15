package com.ralritia.biometrics;

/**
 * Progress hook of the caller while a flow talks to the server.
 */
public interface ILoadingListener {
    void showLoading();

    void dismissLoading();
}
