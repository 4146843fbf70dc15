/*
 * Abstract base for the manager singletons. Each manager owns a RequestService that calls back
 * into its onResponse(). A subclass builds the HKJCRequest in initRequestInfo(), and the outcome
 * is announced through dispatchEvent() to EventCenter. Settings such as the URL and params must be
 * set before a request is built, because each build reads the fields at that moment.
 */
package com.ralritia.biometrics.core.business.manager;

import com.ralritia.biometrics.core.business.event.center.EventCenter;
import com.ralritia.biometrics.core.business.event.center.EventModel;
import com.ralritia.biometrics.core.http.HKJCRequest;
import com.ralritia.biometrics.core.http.IRequestServer;
import com.ralritia.biometrics.core.http.IResponseListener;
import com.ralritia.biometrics.core.http.RequestService;
import com.ralritia.biometrics.utils.FPLog;

abstract class DataManager<T> implements IResponseListener {

    String TAG = getClass().getSimpleName();
    protected HKJCRequest.Model requestModel;
    protected final IRequestServer requestServer;
    /**
     * Tracks only start and stop calls. pauseAutoRefresh() and reStartAutoRefresh() leave it
     * unchanged, so it stays true while paused.
     */
    protected boolean isStartAutoRefresh = false;
    private EventCenter eventCenter;
    protected String language;
    protected String mMatchID;

    public void requestServer(boolean isStart) {
        // A new request is built on every call, so URL or params changes made since the last call
        // are picked up.
        HKJCRequest request = initRequestInfo();
        requestServer.requestServer(request, isStart);
    }

    public void requestServer(HKJCRequest request, boolean isStart) {
        requestServer.requestServer(request, isStart);
    }

    public DataManager(HKJCRequest.Model requestModel) {
        this.requestModel = requestModel;
        this.TAG = getClass().getSimpleName();
        this.requestServer = new RequestService();
        // Registers this object before the subclass constructor body runs; responses reach the
        // subclass's onResponse().
        requestServer.setResponseListener(this);
        eventCenter = EventCenter.getInstance();
    }

    public abstract void clearData();

    public void clearLimit() {
        requestServer.clearLimit();
    }

    protected void dispatchEvent(EventModel eventModel) {
        eventCenter.send(eventModel);
    }

    public abstract HKJCRequest initRequestInfo();

    public abstract T getData();

    public String getLanguage() {
        return language;
    }

    public boolean isLoading() {
        return requestServer.isLoading();
    }

    public boolean isStartAutoRefresh() {
        return isStartAutoRefresh;
    }

    public void pauseAutoRefresh() {
        requestServer.pauseAutoRefresh();
    }

    public void reStartAutoRefresh() {
        requestServer.reStartAutoRefresh();
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setRequestModel(HKJCRequest.Model requestModel) {
        this.requestModel = requestModel;
    }

    public void startAutoRefresh() {
        // The guard makes repeated calls no-ops until stopAutoRefresh() clears the flag; the
        // interval is read only to log it.
        if (!isStartAutoRefresh) {
            HKJCRequest request = initRequestInfo();
            long delayMillis = request.getInterval();
            requestServer.startAutoRefresh(request);
            isStartAutoRefresh = true;
            FPLog.i(TAG, "startAutoRefresh code : " + request.getRequestCode() + ", delayMillis : " + delayMillis);
        }
    }

    public void stop() {
        requestServer.stopSendMsg();
    }

    public void stopAutoRefresh() {
        requestServer.stopAutoRefresh();
        isStartAutoRefresh = false;
    }

    public void updateRequestInfo() {
        HKJCRequest request = initRequestInfo();
        // A null request from the subclass skips the update instead of passing null on.
        if (request != null)
            requestServer.updateRequestInfo(request);
    }
}
