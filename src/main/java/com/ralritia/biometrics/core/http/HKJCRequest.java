/*
 * Holds the settings of one HTTP call that RequestService reads when it builds a connection:
 * method, url, parameters, headers, the auto-refresh period and the minimum gap between manual
 * refreshes. It is a plain mutable bean with no checks, so values such as a null url pass through
 * unchanged; RequestService builds no connection for an empty url.
 */
package com.ralritia.biometrics.core.http;

import java.util.Map;

/**
 * The HKJC Request Class For Create Request With Somethings.
 */
public class HKJCRequest {

    /**
     * RequestService sends a GET only for GET; every other value, null included, takes the POST
     * path.
     */
    public enum Model {

        GET,
        POST
    }

    private Model model;

    private String url;

    private Map<String, String> mapParams;

    /**
     * Delay in milliseconds between auto-refresh runs; zero or less means startScheduledTask
     * schedules nothing.
     */
    private long interval;

    /**
     * Minimum milliseconds between successful manual refreshes: with the default 20000, a manual
     * request made 5000 ms after the last one gets REQUEST_LIMIT.
     */
    private long limit = 20000L;

    private String md5;

    private int requestCode;

    /**
     * When non-empty, these headers are set after the defaults, so they can replace them, and the
     * User-Agent from Fingerprint is then not added.
     */
    private Map<String, String> mapHeaders;

    public HKJCRequest(final Model model) {
        this.model = model;
    }

    public long getInterval() {
        return interval;
    }

    public long getLimit() {
        return limit;
    }

    public Map<String, String> getMapHeaders() {
        return mapHeaders;
    }

    public Map<String, String> getMapParams() {
        return mapParams;
    }

    public String getMd5() {
        return md5;
    }

    public Model getModel() {
        return model;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getUrl() {
        return url;
    }

    public void setInterval(final long interval) {
        this.interval = interval;
    }

    public void setLimit(final long limit) {
        this.limit = limit;
    }

    public void setMapHeaders(final Map<String, String> mapHeaders) {
        this.mapHeaders = mapHeaders;
    }

    public void setMapParams(final Map<String, String> mapParams) {
        this.mapParams = mapParams;
    }

    public void setMd5(final String md5) {
        this.md5 = md5;
    }

    public void setModel(final Model model) {
        this.model = model;
    }

    public void setRequestCode(final int requestCode) {
        this.requestCode = requestCode;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "HKJCRequest{"
                + "model=" + model
                + ", url='" + url + '\''
                + ", mapParams=" + mapParams
                + ", interval=" + interval
                + ", limit=" + limit
                + ", md5='" + md5 + '\''
                + ", requestCode=" + requestCode
                + ", mapHeaders=" + mapHeaders
                + '}';
    }

}
