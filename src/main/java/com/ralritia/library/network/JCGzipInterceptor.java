/*
 * OkHttp interceptor that unzips gzip-encoded response bodies as they are read and strips the
 * headers that describe the compressed form. Other responses pass through unchanged.
 */
package com.ralritia.library.network;

import java.io.IOException;
import java.util.zip.GZIPInputStream;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.RealResponseBody;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

public class JCGzipInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response originalResponse = chain.proceed(request);
        String encoding = originalResponse.header("Content-Encoding");
        // The header match ignores case, so "GZIP" also counts; an absent header gives null and
        // skips decompression.
        if ("gzip".equalsIgnoreCase(encoding)) {
            ResponseBody responseBody = originalResponse.body();
            if (null == responseBody) return originalResponse;
            // The GZIPInputStream constructor reads the gzip header at once, so a body that is not
            // gzip fails here with an IOException. The rest of the body is inflated only as buf is
            // read.
            GZIPInputStream gzip = new GZIPInputStream(responseBody.byteStream());
            Source source = Okio.source(gzip);
            BufferedSource buf = Okio.buffer(source);
            MediaType mediaType = responseBody.contentType();
            // A missing content type becomes an empty string on the new body.
            String mimeType = mediaType != null ? mediaType.toString() : "";
            // The decompressed length is unknown until the stream is read.
            long contentLength = -1L;
            // The headers are copied over without Content-Encoding and Content-Length, which
            // describe the compressed body.
            Headers newHeaders = originalResponse.headers().newBuilder().removeAll("Content-Encoding").removeAll("Content-Length").build();
            return originalResponse.newBuilder()
                    .headers(newHeaders)
                    .body(new RealResponseBody(mimeType, contentLength, buf))
                    .build();
        }
        return originalResponse;
    }
}
