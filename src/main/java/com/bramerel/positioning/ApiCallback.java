/*
 * Turns Retrofit's two callbacks into one success/error pair. Transport failures and unsuccessful
 * HTTP responses are both mapped to an ErrorKind with a message and routed to onRequestError,
 * while successful responses go to onRequestSuccess. Both Retrofit methods are final, so
 * subclasses only handle the mapped pair.
 */
package com.bramerel.positioning;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback implements Callback {
    public ApiCallback(String tag) {
    }

    public abstract void onRequestSuccess(Response response);

    public abstract void onRequestError(ErrorKind kind, String str);

    @Override
    public final void onFailure(Call call, Throwable t) {
        t.getMessage();
        t.toString();
        // NetworkUnavailableException maps to NETWORK_UNAVAILABLE, errors that
        // NetworkErrors.isRetryable accepts map to CONNECTION_TIMEOUT, and anything else maps to
        // SERVER_ERROR.
        ErrorKind errorKind = t instanceof NetworkUnavailableException ? ErrorKind.NETWORK_UNAVAILABLE : NetworkErrors.isRetryable(t) ? ErrorKind.CONNECTION_TIMEOUT : ErrorKind.SERVER_ERROR;
        String message = t.getMessage();
        // A null exception message becomes an empty string, so onRequestError never receives null
        // from this path.
        if (message == null) {
            message = "";
        }
        String str = message;
        onRequestError(errorKind, str);
    }

    @Override
    public final void onResponse(Call request, Response response) {
        Objects.toString(request);
        Objects.toString(response);
        if (!response.isSuccessful()) {
            // A 401 maps to UNAUTHORIZED and a 404 to NOT_FOUND; any other unsuccessful code, for
            // example 500 or 403, maps to SERVER_ERROR.
            ErrorKind errorKind = response.code() != 401 ? response.code() != 404 ? ErrorKind.SERVER_ERROR : ErrorKind.NOT_FOUND : ErrorKind.UNAUTHORIZED;
            String str = PositioningHelpers.errorMessage(response);
            onRequestError(errorKind, str);
            // Returning here keeps an error response from also reaching onRequestSuccess.
            return;
        }
        onRequestSuccess(response);
    }
}
