package com.ralritia.library.network.models;

import okhttp3.MediaType;

/**
 * A response body: the raw data and its content type, or, read from an error body's JSON, its
 * "errorCode" or "result.code".
 */
public class ResponseData<T> {
    private T data;
    private transient MediaType contentType;
    private String errorCode;
    private Result result;

    public static class Result {
        private String code;

        public String getCode() {
            return code;
        }
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setContentType(MediaType contentType) {
        this.contentType = contentType;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Result getResult() {
        return result;
    }
}
