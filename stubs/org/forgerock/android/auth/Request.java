// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. A request as the interceptors see and rebuild it (an OkHttp request underneath).
package org.forgerock.android.auth;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

public final class Request {
    private final okhttp3.Request request;

    Request(okhttp3.Request request) {
        this.request = request;
    }

    okhttp3.Request toOkHttp() {
        return request;
    }

    public URL url() {
        return request.url().url();
    }

    public Body body() {
        RequestBody body = request.body();
        if (body == null) return null;
        Buffer buffer = new Buffer();
        try {
            body.writeTo(buffer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        MediaType type = body.contentType();
        return new Body(buffer.readByteArray(), type == null ? null : type.toString());
    }

    public Builder newBuilder() {
        return new Builder(request.newBuilder());
    }

    public static final class Builder {
        private final okhttp3.Request.Builder builder;

        Builder(okhttp3.Request.Builder builder) {
            this.builder = builder;
        }

        public Builder url(String url) {
            builder.url(url);
            return this;
        }

        public Builder addHeader(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        public Builder post(Body body) {
            String type = body.getContentType();
            builder.post(RequestBody.create(body.getContent(), type == null ? null : MediaType.parse(type)));
            return this;
        }

        public Request build() {
            return new Request(builder.build());
        }
    }
}
