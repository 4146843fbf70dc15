/*
 * Contract for sending requests: requestServer reports through the listener given to
 * setResponseListener, syncSendMsg returns the reply stream directly, and the auto-refresh methods
 * start, pause, restart and stop a repeating request.
 */
package com.ralritia.biometrics.core.http;

import java.io.InputStream;

/**
 * Sends HKJCRequests and reports each answer to its IResponseListener.
 */
public interface IRequestServer {
    void clearLimit();

    boolean isLoading();

    void pauseAutoRefresh();

    void reStartAutoRefresh();

    void requestServer(HKJCRequest requestInfo, boolean isRefreshClick);

    void setResponseListener(IResponseListener responseListener);

    void startAutoRefresh(HKJCRequest requestInfo);

    void stopAutoRefresh();

    void stopSendMsg();

    InputStream syncSendMsg(HKJCRequest requestInfo);

    void updateRequestInfo(HKJCRequest newRequestInfo);
}
