/*
 * Retrofit converter factory that builds the Gson-based request and response converters. For each
 * declared type it resolves a Gson TypeAdapter and passes that adapter on together with the shared
 * Gson instance.
 */
package com.ralritia.library.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class JCGsonConverterFactory extends Converter.Factory {

    private final Gson mGson;

    /**
     * Create an instance using a default lenient {@link Gson} instance for conversion.
     */
    public static JCGsonConverterFactory create() {
        // Lenient parsing accepts relaxed JSON, such as unquoted names or single-quoted strings.
        return create(new GsonBuilder().setLenient().create());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static JCGsonConverterFactory create(Gson gson) {
        // The check fails at creation time, so converters made by this factory never receive a
        // null Gson.
        if (gson == null) throw new NullPointerException("gson == null");
        return new JCGsonConverterFactory(gson);
    }

    private JCGsonConverterFactory(Gson gson) {
        mGson = gson;
    }

    @Override public Converter requestBodyConverter(Type type,
                                                    Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // getAdapter resolves an adapter for the parameter's declared type, and Gson caches it for
        // later lookups.
        TypeAdapter<?> adapter = mGson.getAdapter(TypeToken.get(type));
        return new JCGsonRequestBodyConverter<>(mGson, adapter);
    }

    @Override
    public Converter responseBodyConverter(Type type, Annotation[] annotations,
                                           Retrofit retrofit) {
        TypeAdapter<?> adapter = mGson.getAdapter(TypeToken.get(type));
        return new JCGsonResponseBodyConverter<>(mGson, adapter);
    }
}
