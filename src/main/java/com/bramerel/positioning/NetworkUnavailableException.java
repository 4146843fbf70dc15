/*
 * An IOException whose message is always the fixed text "Network Unavailable", held in a final
 * field that getMessage returns.
 */
package com.bramerel.positioning;

import java.io.IOException;

/**
 * 网络不可用时抛出的异常
 */
public final class NetworkUnavailableException extends IOException {
    public final String message;
    public NetworkUnavailableException() {
        super("Network Unavailable");
        message = "Network Unavailable";
    }

    @Override
    public final String getMessage() {
        return message;
    }
}
