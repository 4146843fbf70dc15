/*
 * Wraps an OkHttp FormBody and forwards content type, length and writing to it, so the request
 * carries exactly the bytes FormBody built. The Builder decides, per instance, how every pair is
 * added.
 */
package com.ralritia.library.network.models;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 * A form-urlencoded body. With encode set, names and values are percent-encoded; without it they
 * are sent as given.
 */
public class HKJCFormBody extends RequestBody {
    private final FormBody formBody;

    private HKJCFormBody(FormBody formBody) {
        this.formBody = formBody;
    }

    @Override
    public MediaType contentType() {
        return formBody.contentType();
    }

    @Override
    public long contentLength() {
        return formBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        formBody.writeTo(sink);
    }

    public static class Builder {
        private final boolean encode;
        private final FormBody.Builder builder = new FormBody.Builder();

        public Builder(boolean encode) {
            this.encode = encode;
        }

        public Builder add(String name, String value) {
            // add percent-encodes the pair; addEncoded treats it as already encoded, so existing %
            // escapes are not encoded a second time.
            if (encode) {
                builder.add(name, value);
            } else {
                builder.addEncoded(name, value);
            }
            return this;
        }

        public HKJCFormBody build() {
            return new HKJCFormBody(builder.build());
        }
    }
}
