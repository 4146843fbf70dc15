/*
 * Serialises a request object to JSON with its Gson TypeAdapter. The UTF-8 bytes are written into
 * an in-memory buffer and then wrapped as an application/json request body.
 */
package com.ralritia.library.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

public class JCGsonRequestBodyConverter<T> implements Converter<T, RequestBody> {

    private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");

    private final Gson mGson;
    private final TypeAdapter<T> mAdapter;

    JCGsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        mAdapter = adapter;
        mGson = gson;
    }

    @Override public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(buffer.outputStream(), StandardCharsets.UTF_8);

        if (mGson == null) return null;
        JsonWriter jsonWriter = mGson.newJsonWriter(writer);
        // Lenient writing accepts NaN and infinite numbers, which strict mode rejects.
        jsonWriter.setLenient(true);
        if (mAdapter == null) {
            return null;
        }
        mAdapter.write(jsonWriter, value);
        // Closing flushes the whole writer chain into the buffer; reading the bytes before this
        // could miss output that is still buffered.
        jsonWriter.close();
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
    }
}
