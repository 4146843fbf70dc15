/*
 * Stand-in for the vendor FIDO UAF client SDK (no registry serves it): an error the client reports.
 */
package com.qualevik.fido.client.sdk.core;

public class Error {
    private final int code;
    private final String message;

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Error{code=" + code + ", message='" + message + "'}";
    }
}
