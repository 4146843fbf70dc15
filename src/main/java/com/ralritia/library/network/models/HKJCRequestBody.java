/*
 * Turns a string into UTF-8 bytes once, in createInstance, and writes those same bytes on every
 * writeTo. contentLength counts bytes, not chars, so "é" counts 2.
 */
package com.ralritia.library.network.models;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 * A text body sent as UTF-8. With encode set, the content type names that charset.
 */
public class HKJCRequestBody extends RequestBody {
    private final byte[] content;
    private final MediaType contentType;

    private HKJCRequestBody(byte[] content, MediaType contentType) {
        this.content = content;
        this.contentType = contentType;
    }

    public static HKJCRequestBody createInstance(String content, MediaType contentType, boolean encode) {
        MediaType type = contentType;
        // A charset is added only when encode is set, a type is given and that type names none, so
        // "application/json" becomes "application/json; charset=utf-8" while a type with its own
        // charset is kept.
        if (encode && contentType != null && contentType.charset() == null) {
            type = MediaType.parse(contentType + "; charset=utf-8");
        }
        return new HKJCRequestBody(content.getBytes(StandardCharsets.UTF_8), type);
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return content.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(content);
    }
}
