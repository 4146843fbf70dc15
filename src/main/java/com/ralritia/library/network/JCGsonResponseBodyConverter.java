/*
 * Turns an HTTP response body into a ResponseData that holds the whole body as text plus its
 * content type. The JSON is not parsed, whatever the declared target type is.
 */
package com.ralritia.library.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.ralritia.library.network.models.ResponseData;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Converter;

public class JCGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private static final String TAG = "JCGsonResponseBodyConverter";
    private static final boolean IS_NEED_PARSER = false;

    private final Gson mGson;
    private final TypeAdapter<T> mAdapter;

    JCGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        mGson = gson;
        mAdapter = adapter;
    }

    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        MediaType contentType = responseBody.contentType();
        // string() reads the entire body into memory and decodes it with the content type's
        // charset, or UTF-8 when none is given.
        String content = responseBody.string();
        // The raw body text is handed on unparsed, wrapped together with its content type
        try {
            ResponseData<String> result = new ResponseData<>();
            result.setData(content);
            result.setContentType(contentType);
            return (T) result;
        } catch (Exception e) {
            return null;
        } finally {
            // The body is closed on every path, including after its text has been read.
            responseBody.close();
        }
    }

}
