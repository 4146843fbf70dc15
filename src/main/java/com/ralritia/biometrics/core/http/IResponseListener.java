/*
 * Callback with one method, onResponse, that receives an HKJCResponse.
 */
package com.ralritia.biometrics.core.http;

public interface IResponseListener {
    void onResponse(HKJCResponse response);
}
