/*
 * Sends HTTP GET or POST requests described by HKJCRequest over HttpURLConnection: once on a new
 * thread (requestServer), synchronously (syncSendMsg), or repeatedly on a single-thread scheduler
 * (startAutoRefresh). All paths share the requestInfo field, so a later call replaces the request
 * that running and scheduled work will use. prepareConnection encodes the parameters and
 * configures the connection, execute classifies the outcome, and responseListener wraps it in an
 * HKJCResponse for the registered listener. The isStopLoading and isAutoRefresh flags decide
 * whether a cut-short request is reported as a cancel, and preRequestTime throttles manual
 * refreshes.
 */
package com.ralritia.biometrics.core.http;

import android.text.TextUtils;

import com.ralritia.biometrics.DataType;
import com.ralritia.biometrics.Fingerprint;
import com.ralritia.biometrics.utils.FPLog;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/**
 * Http Request Server.
 */
public class RequestService implements IRequestServer {

    private static final String TAG = "Fingerprint-RequestService";

    public static final int CONNECTION_TIME_OUT = 60 * 1000;

    public static final int SO_TIME_OUT = 60 * 1000;

    /**
     * Replaced by a new executor in startScheduledTask once stopAutoRefresh has shut it down.
     */
    private ScheduledExecutorService scheduledTaskService = Executors
            .newSingleThreadScheduledExecutor();

    private IResponseListener responseListener;

    private HKJCRequest requestInfo;

    /**
     * Set by stopSendMsg and cancelScheduledTask. While auto-refresh is off, execute reports a set
     * flag as REQUEST_CANCEL rather than a network error.
     */
    private boolean isStopLoading;

    /**
     * True while a periodic task is meant to run. AutoRefreshTask checks it at each tick, and
     * reStartAutoRefresh does nothing while it is set.
     */
    private boolean isAutoRefresh;

    private Thread requestThread;

    /**
     * Status of the last request that received one. Responses built for a limit, a cancel or a
     * missing connection still carry the value left by an earlier request, or 0 before any
     * request.
     */
    public int mHttpResponseCode;

    private ScheduledFuture<?> taskFuture;

    /**
     * Time in milliseconds of the last successful manual refresh; 0 lets the next manual request
     * pass the limit check.
     */
    private long preRequestTime;

    public RequestService() {
    }

    @Override
    public void clearLimit() {
        this.preRequestTime = 0L;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void pauseAutoRefresh() {
        cancelScheduledTask();
    }

    @Override
    public void reStartAutoRefresh() {
        if (isAutoRefresh) {
            return;
        }
        // startScheduledTask reads requestInfo, so a request must already have been set by
        // startAutoRefresh or requestServer.
        startScheduledTask(true);
    }

    @Override
    public void requestServer(final HKJCRequest requestInfo, final boolean isRefreshClick) {
        this.requestInfo = requestInfo;
        this.isStopLoading = false;
        // Each call starts a fresh thread and points requestThread at it. An earlier thread keeps
        // running, but it no longer sets isStopLoading when it ends.
        requestThread = new RequestThread(isRefreshClick);

        requestThread.start();
    }

    @Override
    public void setResponseListener(final IResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    @Override
    public void startAutoRefresh(final HKJCRequest requestInfo) {
        try {
            this.requestInfo = requestInfo;
        } catch (final Exception e) {
            e.printStackTrace();
            return;
        }
        // The first run comes one interval after this call, not immediately.
        startScheduledTask(true);
    }

    @Override
    public void stopAutoRefresh() {
        try {
            cancelScheduledTask();
            // shutdownNow also interrupts a tick in progress; a later start builds a fresh
            // executor.
            scheduledTaskService.shutdownNow();
        } catch (final Exception e) {
            FPLog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void stopSendMsg() {
        if (requestThread != null) {
            isStopLoading = true;
            // execute checks the flag after connecting and again after a non-200 status, and
            // reports REQUEST_CANCEL while auto-refresh is off.
            requestThread.interrupt();
        }
    }

    @Override
    public InputStream syncSendMsg(final HKJCRequest requestInfo) {
        // Overwrites the shared request, so an active auto-refresh continues with this one. This
        // path skips the limit check and the listener, and returns the body only for status 200
        // (otherwise null); the connection is left open for the stream it returns.
        this.requestInfo = requestInfo;
        InputStream buffer = null;
        HttpURLConnection connection = null;
        try {
            connection = prepareConnection();

            if (connection != null) {
                mHttpResponseCode = connection.getResponseCode();
            }

            if (connection == null || mHttpResponseCode != 200) {
                closeConnection(connection);
                return null;
            } else {
                buffer = connection.getInputStream();
                final String encoding = connection.getHeaderField("Content-Encoding");
                if (buffer != null) {
                    if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                        buffer = new GZIPInputStream(buffer);
                    }
                    buffer = new BufferedInputStream(buffer);
                }
            }
        } catch (final Exception e) {
            closeConnection(connection);
            e.printStackTrace();
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (final IOException ignored) {
                }
            }
            return null;
        }
        return buffer;
    }

    @Override
    public void updateRequestInfo(final HKJCRequest newRequestInfo) {
        // Ignored unless auto-refresh is running.
        if (!isAutoRefresh) {
            return;
        }
        FPLog.i(TAG, "updateRequestInfo() newRequestInfo: " + newRequestInfo);
        if (newRequestInfo == null) {
            return;
        }
        requestInfo.getUrl();
        // The old interval decides whether the schedule must be rebuilt. With an unchanged
        // interval, the existing task simply picks up the new request on its next tick.
        final long interval = requestInfo.getInterval();

        requestInfo = newRequestInfo;

        // 刷新时间间隔不变不强制刷新
        if (interval != requestInfo.getInterval()) {
            // The flag is cleared first because reStartAutoRefresh returns early while it is set.
            // Restarting cancels the old task and schedules one at the new interval, whose first
            // run is one interval later.
            isAutoRefresh = false;
            reStartAutoRefresh();
        }
    }

    private void cancelScheduledTask() {
        try {
            isAutoRefresh = false;
            isStopLoading = true;
            if (taskFuture != null) {
                // cancel(true) interrupts a tick in progress. Setting isStopLoading also makes a
                // concurrent manual request report REQUEST_CANCEL when it reaches its check.
                taskFuture.cancel(true);
            }
        } catch (final Exception e) {
            FPLog.e(TAG, e.getMessage());
        }
        FPLog.d(TAG, "cancelScheduledTask isAutoRefresh: " + isAutoRefresh);
    }

    private void closeConnection(final HttpURLConnection connection) {
        if (connection == null) {
            return;
        }
        try {
            connection.disconnect();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void execute(final boolean isRefreshClick) {
        InputStream iStream = null;
        HttpURLConnection conn = null;
        if (requestInfo == null) {
            return;
        }
        String responseHeader = "";
        // Only manual refreshes are limited. With a 20000 ms limit, a request 5000 ms after the
        // last success gives 5000 < 20000 and gets REQUEST_LIMIT without connecting; after
        // clearLimit the difference is the whole clock value, so it passes.
        final boolean isRequestLimit = System.currentTimeMillis() - preRequestTime
                                           < requestInfo.getLimit()
                                       && isRefreshClick;
        FPLog.e(TAG, "lastTime: "
                     + (System.currentTimeMillis() - preRequestTime)
                     + ", limitTime: " + requestInfo.getLimit()
                     + ", requestCode: " + requestInfo.getRequestCode()
                     + ", request limit: " + isRequestLimit);
        if (isRequestLimit) {
            responseListener(null, HKJCResponse.REQUEST_LIMIT, isRefreshClick, responseHeader);
            return;
        }
        try {
            conn = prepareConnection();
            // This check runs after prepareConnection, which for POST has already sent the body. A
            // cancel is reported only when auto-refresh is off.
            if (isStopLoading && !isAutoRefresh) {
                closeConnection(conn);
                responseListener(null, HKJCResponse.REQUEST_CANCEL, isRefreshClick,
                        responseHeader);
                return;
            }
            if (conn == null) {
                responseListener(null, HKJCResponse.REQUEST_NETWORK_ERROR, isRefreshClick,
                        responseHeader);
                return;
            }
            mHttpResponseCode = conn.getResponseCode();

            // Every header is flattened into one text block, for example the line "Key
            // :Content-Type ,Value: [text/html]"; the status line appears with a null key.
            Map<String, List<String>> headers = conn.getHeaderFields();
            for (final Map.Entry<String, List<String>> stringListEntry : headers.entrySet()) {
                responseHeader +=
                        "Key :" + stringListEntry.getKey() + " ,Value: " + stringListEntry.getValue() + "\n";
            }

            if (mHttpResponseCode == HttpURLConnection.HTTP_OK) {
                iStream = conn.getInputStream();
                final String encoding = conn.getHeaderField("Content-Encoding");
                if (iStream != null && encoding != null && encoding.equalsIgnoreCase("gzip")) {
                    iStream = new GZIPInputStream(iStream);
                }
                if (iStream != null) {
                    iStream = new BufferedInputStream(iStream);
                }
                // Only a successful manual request starts a new limit window; auto-refresh runs
                // and failures leave preRequestTime unchanged.
                if (isRefreshClick) {
                    preRequestTime = System.currentTimeMillis();
                }

                // SUCCESS
                responseListener(iStream, HKJCResponse.REQUEST_OK, isRefreshClick,
                        responseHeader);

                // The listener must read the stream during onResponse, because the finally block
                // closes it right after and the connection is disconnected here.
                closeConnection(conn);

                return;
            }
            closeConnection(conn);
            // A non-200 status counts as a cancel if stopping was requested while auto-refresh is
            // off; otherwise it is a network error.
            if (isStopLoading && !isAutoRefresh) {
                responseListener(null, HKJCResponse.REQUEST_CANCEL, isRefreshClick,
                        responseHeader);
            } else {
                responseListener(null, HKJCResponse.REQUEST_NETWORK_ERROR,
                        isRefreshClick, responseHeader);
            }
        } catch (final SocketTimeoutException e) {
            // Timeouts, I/O failures and any other exception are all reported as
            // REQUEST_NETWORK_ERROR, with the headers gathered so far.
            closeConnection(conn);
            responseListener(null, HKJCResponse.REQUEST_NETWORK_ERROR, isRefreshClick,
                    responseHeader);
        } catch (final IOException e) {
            closeConnection(conn);
            responseListener(null, HKJCResponse.REQUEST_NETWORK_ERROR, isRefreshClick,
                    responseHeader);
        } catch (final Exception e) {
            closeConnection(conn);
            responseListener(null, HKJCResponse.REQUEST_NETWORK_ERROR,
                    isRefreshClick, responseHeader);
        } finally {
            // Closing here ends the body stream on every path, including after a successful
            // callback.
            if (iStream != null) {
                try {
                    iStream.close();
                } catch (final IOException e) {
                }
            }
        }

    }

    private void getHttpUrlConnection(final HttpURLConnection connection)
            throws ProtocolException {
        connection.setRequestMethod("GET");

        connection.setConnectTimeout(CONNECTION_TIME_OUT);

        connection.setReadTimeout(SO_TIME_OUT);

        // XML mode sends a form content type and no Accept header; any other mode declares and
        // accepts JSON. Both modes use 60-second timeouts and ask for gzip.
        if (DataType.XML.equals(Fingerprint.getInstance().getDataType())) {
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
        } else {
            connection.setRequestProperty("Content-Type",
                    "application/json;charset=UTF-8");
            connection.setRequestProperty("Accept",
                    "application/json");
        }
        connection.setRequestProperty("Accept-Encoding",
                "gzip");
        // Caller headers are applied after the defaults, so an entry with the same name replaces a
        // default. When any caller headers exist, no User-Agent is added unless one of them sets
        // it.
        if (requestInfo.getMapHeaders() != null
            && requestInfo.getMapHeaders().size() > 0) {
            for (final Map.Entry<String, String> entry : requestInfo.getMapHeaders()
                    .entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
                FPLog.i(TAG,
                        "getHttpUrlConnection() from getMapHeaders set RequestProperty key: "
                        + entry.getKey() + " ==> " + entry.getValue());
            }
        } else {
            final String userAgent = Fingerprint.getInstance().getUserAgent();
            connection
                    .setRequestProperty("User-Agent",
                            userAgent);
            FPLog.i(TAG,
                    "getHttpUrlConnection() from getUserAgent set RequestProperty  key: "
                    + "User-Agent"
                    + " ==> " + userAgent);
        }
    }

    /**
     * Runs on the scheduler thread at each tick and uses whatever requestInfo holds at that
     * moment. It sends the request as non-manual, so the limit check never blocks it; once
     * cancelScheduledTask has cleared isAutoRefresh, a tick does nothing.
     */
    private class AutoRefreshTask implements Runnable {

        @Override
        public void run() {
            if (Fingerprint.getInstance().isLogEnable()) {
                FPLog.d(TAG,
                        "AutoRefreshTask url= " + requestInfo.getUrl()
                        + ",isAutoRefresh:" + isAutoRefresh);
            }

            if (isAutoRefresh) {
                execute(false);
            }
        }
    }

    private void postHttpUrlConnection(final HttpURLConnection connection)
            throws ProtocolException {
        connection.setRequestMethod("POST");
        // Allow reading the response and writing the form body (the JVM's HttpURLConnection refuses
        // a body without doOutput).
        connection.setDoInput(true);
        connection.setDoOutput(true);
        // Do not use caches.
        connection.setUseCaches(false);
        // Keep the connection alive.
        connection.setRequestProperty("Connection",
                "Keep-Alive");
        // Set server to use UTF-8.
        connection.setRequestProperty("Charset",
                "UTF-8");
        // POST always uses the form content type, whatever data type Fingerprint reports, though
        // caller headers applied below may still replace it.
        connection.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded;charset=UTF-8");

        connection.setConnectTimeout(CONNECTION_TIME_OUT);
        connection.setReadTimeout(SO_TIME_OUT);
        connection.setRequestProperty("Accept-Encoding",
                "gzip");
        if (requestInfo.getMapHeaders() != null
            && requestInfo.getMapHeaders().size() > 0) {
            for (final Map.Entry<String, String> entry : requestInfo.getMapHeaders()
                    .entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
                FPLog.i(TAG,
                        "postHttpUrlConnection() from getMapHeaders set RequestProperty key: "
                        + entry.getKey() + " ==> " + entry.getValue());
            }
        } else {
            final String userAgent = Fingerprint.getInstance().getUserAgent();
            connection
                    .setRequestProperty("User-Agent",
                            userAgent);
            FPLog.i(TAG,
                    "postHttpUrlConnection() from getUserAgent set RequestProperty key: "
                    + "User-Agent"
                    + " ==> " + userAgent);
        }
    }

    private HttpURLConnection prepareConnection()
            throws IOException {
        FPLog.i(TAG, "prepareConnection requestInfo: " + requestInfo);
        HttpURLConnection urlConnection = null;
        // Returns null when there is no request or the url is empty, and callers treat that as a
        // network error; otherwise the connection is configured, with any POST body already
        // written.
        if (requestInfo == null) {
            return null;
        }
        String url = requestInfo.getUrl();
        String paramsStr = null;
        if (TextUtils.isEmpty(url)) {
            FPLog.i(TAG, "the url is null and the request code is "
                         + requestInfo.getRequestCode());
            return null;
        }

        final Map<String, String> params = requestInfo.getMapParams();
        String key = null;
        String value = null;
        final StringBuilder finalJsonString = new StringBuilder();
        if (params != null && !params.isEmpty()) {
            for (final Map.Entry<String, String> item : params.entrySet()) {
                if (item == null) {
                    continue;
                }
                key = item.getKey();
                // An empty key drops the entry. An empty or null value is sent empty: {a:"",
                // b:"x y"} gives "a=&b=x+y".
                key = !TextUtils.isEmpty(key) ? URLEncoder.encode(key, "UTF-8") : null;
                value = item.getValue();
                value = !TextUtils.isEmpty(value) ? URLEncoder.encode(value, "UTF-8") : "";
                if (!TextUtils.isEmpty(key)) {
                    finalJsonString.append(key + "=" + value);
                    finalJsonString.append("&");
                }
            }
            // Drops the trailing "&". When every key was empty, nothing was appended, paramsStr is
            // empty, and no query or body is sent.
            if (finalJsonString.length() > 1) {
                finalJsonString.deleteCharAt(finalJsonString.length() - 1);
            }
            paramsStr = finalJsonString.toString();
        }
        if (requestInfo.getModel() == HKJCRequest.Model.GET) {
            if (!TextUtils.isEmpty(paramsStr)) {
                // A url that already has a query gets the parameters after "&", so "/list?x=1"
                // with "a=2" becomes "/list?x=1&a=2"; otherwise the parameters start the query
                // after "?".
                if (url.contains("?")) {
                    url += "&" + paramsStr;
                } else {
                    url += "?" + paramsStr;
                }
            }
            final URL connectURL = new URL(url);
            urlConnection = (HttpURLConnection) connectURL.openConnection();
            getHttpUrlConnection(urlConnection);
            if (Fingerprint.getInstance().isLogEnable()) {
                FPLog.i(TAG, "prepareConnection get url: " + url);
            }
        } else {
            final URL connectURL = new URL(url);
            urlConnection = (HttpURLConnection) connectURL.openConnection();
            postHttpUrlConnection(urlConnection);
            // Writing the body opens the connection, so the request is already sent before execute
            // checks for a cancel. Closing the writer also closes the output stream, after which
            // the response can be read.
            if (!TextUtils.isEmpty(paramsStr)) {
                final OutputStream out = urlConnection.getOutputStream();
                final BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
                        out, "UTF-8"));
                bw.write(paramsStr);
                bw.flush();
                bw.close();
            }
            if (TextUtils.isEmpty(paramsStr)) {
                FPLog.i(TAG, "prepareConnection post url: " + url);
            } else {
                FPLog.i(TAG, "prepareConnection post url: " + url + "?" + paramsStr);
            }
        }
        return urlConnection;
    }

    private void responseListener(final InputStream data, final int code,
            final boolean isRefreshClick, final String httpHeader) {
        // Builds a new HKJCResponse for each result and calls the listener on the current request
        // or scheduler thread. With no listener set, the result is dropped.
        if (responseListener != null) {
            final HKJCResponse response = new HKJCResponse();
            response.setRequest(requestInfo);
            response.setData(data);
            response.setResponseCode(code);
            response.setAutoRefresh(isRefreshClick);
            response.setHttpResponseCode(mHttpResponseCode);
            response.setHttpResponseHeader(httpHeader);

            responseListener.onResponse(response);
        }
    }

    private void startScheduledTask(final boolean isAutoRefreshFisrt) {
        isStopLoading = false;
        isAutoRefresh = true;
        // Each call cancels the earlier task before scheduling, so repeated starts do not stack
        // tasks. Because the delay is fixed, an interval of 30000 gives a first run 30000 ms after
        // this call and each later run 30000 ms after the previous one finishes.
        if (taskFuture != null) {
            taskFuture.cancel(true);
        }
        if (scheduledTaskService.isShutdown()) {
            scheduledTaskService = Executors.newSingleThreadScheduledExecutor();
        }
        long interval = requestInfo.getInterval();
        if (Fingerprint.getInstance().isLogEnable()) {
            FPLog.i(TAG, "startScheduledTask interval:" + interval + ",requestCode:"
                         + requestInfo.getRequestCode());
        }
        if (interval > 0) {
            taskFuture = scheduledTaskService.scheduleWithFixedDelay(
                    new AutoRefreshTask(), interval, interval,
                    TimeUnit.MILLISECONDS);
        }
    }

    private class RequestThread extends Thread {

        /**
         * True for a user-triggered request, which is subject to the limit check and starts a new
         * limit window on success.
         */
        private final boolean isManualRefresh;

        public RequestThread(final boolean isManualRefresh) {
            this.isManualRefresh = isManualRefresh;
        }

        @Override
        public void run() {
            // The flag is shared with the scheduler; requestServer clears it before start and this
            // thread sets it when the request ends, unless a newer request has replaced it.
            execute(isManualRefresh);
            if (requestThread == this) {
                isStopLoading = true;
            }
        }
    }

}
