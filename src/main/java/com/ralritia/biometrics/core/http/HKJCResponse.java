/*
 * Carries the outcome of one request from RequestService to its listener: a REQUEST_* result code,
 * the HTTP status, a text dump of the response headers, the originating request and, on success,
 * the body stream. The body can be taken raw through getData or decoded by inputStreamToString or
 * getByteArray. Both of those consume and close the stream, so only the first such read yields the
 * body.
 */
package com.ralritia.biometrics.core.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The HKJC Response Class For Get Response With InputStream and Code.
 */
public class HKJCResponse {

    /**
     * Result codes set by RequestService; a response built with any code other than REQUEST_OK
     * carries null data.
     */
    public static final int REQUEST_OK = 0;

    public static final int REQUEST_CANCEL = 1;

    public static final int REQUEST_LIMIT = 2;

    public static final int REQUEST_NETWORK_ERROR = 3;

    public static final int REQUEST_FAILED = 4;

    private int httpResponseCode;

    private String httpResponseHeader;

    private InputStream data;

    private HKJCRequest request;

    private int responseCode;

    private boolean isAutoRefresh;

    public HKJCResponse() {
    }

    /**
     * Returns null when there is no stream or the decoded body is empty; otherwise it returns the
     * UTF-8-decoded text encoded again with the platform default charset.
     */
    public byte[] getByteArray() throws IOException {
        final String str = inputStreamToString();
        if (data == null || "".equals(str)) {
            return null;
        }
        return str.getBytes();
    }

    public InputStream getData() {
        return data;
    }

    public int getHttpResponseCode() {
        return httpResponseCode;
    }

    public String getHttpResponseHeader() {
        return httpResponseHeader;
    }

    public HKJCRequest getRequest() {
        return request;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String inputStreamToString() throws IOException {
        if (data == null) {
            return null;
        }
        final StringBuilder content = new StringBuilder();
        final ByteArrayOutputStream bs = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8 * 1024];
        int ch = 0;
        try {
            // read returns -1 at end of stream. All bytes are gathered before decoding, so a
            // multi-byte UTF-8 character split across two 8 KiB reads is still decoded whole.
            while (0 <= (ch = data.read(buffer, 0, buffer.length))) {
                bs.write(buffer, 0, ch);
            }
            content.append(bs.toString("UTF-8"));
        } finally {
            // The stream is closed even when reading fails, which is why the body can be read only
            // once.
            data.close();
        }
        return content.toString();
    }

    public boolean isAutoRefresh() {
        return isAutoRefresh;
    }

    public void setAutoRefresh(final boolean autoRefresh) {
        isAutoRefresh = autoRefresh;
    }

    public void setData(final InputStream data) {
        this.data = data;
    }

    public void setHttpResponseCode(final int httpResponseCode) {
        this.httpResponseCode = httpResponseCode;
    }

    public void setHttpResponseHeader(final String httpResponseHeader) {
        this.httpResponseHeader = httpResponseHeader;
    }

    public void setRequest(final HKJCRequest request) {
        this.request = request;
    }

    public void setResponseCode(final int responseCode) {
        this.responseCode = responseCode;
    }

}
