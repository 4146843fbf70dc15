package com.ralritia.library.network;

import com.facebook.react.bridge.ReadableMap;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Builds the Retrofit services of JCNetwork. Every client shares one header interceptor, so headers
 * set here reach the clients built before; the timeout applies to clients built after it is set.
 * Redirects are left to JCHttpHeaderInterceptor, which follows one unless the request says not to.
 */
public class RetrofitClientGenerator {
    private static final RetrofitClientGenerator INSTANCE = new RetrofitClientGenerator();

    private final JCHttpHeaderInterceptor mHeaderInterceptor = new JCHttpHeaderInterceptor();
    private int mTimeoutInterval = Constants.NETWORK_CONNECT_TIMEOUT_DEFAULT_VALUE;

    private RetrofitClientGenerator() {}

    public static RetrofitClientGenerator getInstance() {
        return INSTANCE;
    }

    public void setHeaders(ReadableMap headers) {
        mHeaderInterceptor.setHeaderMap(headers);
    }

    public void setTimeoutInterval(int timeout) {
        mTimeoutInterval = timeout;
    }

    public <T> T createClient(Class<T> service) {
        return create(service, true);
    }

    public <T> T createClientWithOutRetryOnConnectFailed(Class<T> service) {
        return create(service, false);
    }

    public <T> T createDownloadClient(Class<T> service) {
        return create(service, true);
    }

    private <T> T create(Class<T> service, boolean retryOnConnectFailed) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(mTimeoutInterval, TimeUnit.MILLISECONDS)
                .readTimeout(mTimeoutInterval, TimeUnit.MILLISECONDS)
                .writeTimeout(mTimeoutInterval, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(retryOnConnectFailed)
                .followRedirects(false)
                .addInterceptor(mHeaderInterceptor)
                .addInterceptor(new JCGzipInterceptor())
                .build();
        return new Retrofit.Builder()
                .baseUrl(Constants.REQUEST_BASE_URL)
                .client(client)
                .addConverterFactory(JCGsonConverterFactory.create())
                .build()
                .create(service);
    }
}
