/*
 * OkHttp interceptor that fails each call with NetworkUnavailableException before sending it
 * whenever the manager reports no network. Otherwise the request goes down the chain unchanged.
 */
package com.bramerel.positioning;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class AuthCheckInterceptor implements Interceptor {
  public final NetworkRequestManager authManager;

  public AuthCheckInterceptor(NetworkRequestManager authManager) {
    this.authManager = authManager;
  }

  @Override
  public final Response intercept(Chain chain) throws IOException {
    Request request = chain.request();

    if (!authManager.isNetworkAvailable()) {
      throw new NetworkUnavailableException();
    }

    return chain.proceed(request);
  }
}
