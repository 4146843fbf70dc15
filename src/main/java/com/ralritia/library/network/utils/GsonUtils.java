/*
 * Converts React Native bridge values into JSON and request bodies, parses JSON strings into beans
 * with Gson, and checks content types. convertToJsonObject and convertToJsonArray call each other,
 * which lets maps and arrays nest to any depth. Form bodies are built from the map's HashMap view,
 * and JSON request bodies come from the serialized map. A shared Gson instance stands in whenever
 * a caller passes none.
 */
package com.ralritia.library.network.utils;

import android.text.TextUtils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.google.gson.Gson;
import com.ralritia.library.network.models.HKJCFormBody;
import com.ralritia.library.network.models.HKJCRequestBody;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtils {
    private static final String TAG = "GsonUtils";
    /**
     * Default parser that json2Bean uses when its gson argument is null.
     */
    private static Gson mGson = new Gson();

    /**
     * A null map gives "{}", because convertToJsonObject returns an empty object for null.
     */
    public static String convertMapToJson(ReadableMap readableMap) {
        JSONObject jsonObject = convertToJsonObject(readableMap);
        return jsonObject.toString();
    }

    /**
     * Builds a form body from the map's entries and removes the "arrayPara" flag first so it never
     * becomes a field. When the flag is "1", list values expand into one field per element under
     * the same key; otherwise each value is added through toString. Null values become empty
     * strings and empty keys are skipped. Example: {arrayPara:"1", id:["a","b"]} adds two id
     * fields, "a" and "b".
     */
    public static HKJCFormBody convertToFormBody(ReadableMap readableMap, boolean encode) {
        if (readableMap == null) {
            return null;
        }

        boolean isContainsArrayPara = false;
        final String ARRAY_PARA = "arrayPara";
        String arrayPara = readableMap.getString(ARRAY_PARA);
        if (arrayPara != null && arrayPara.equals("1")) {
            isContainsArrayPara = true;
        }

        HKJCFormBody.Builder builder = new HKJCFormBody.Builder(encode);
        HashMap<String, Object> params = readableMap.toHashMap();
        params.remove(ARRAY_PARA);

        for (String key : params.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            Object value = params.get(key);
            if (value == null) {
                builder.add(key, "");
            } else {
                if (isContainsArrayPara) {
                    if (value instanceof ArrayList) {
                        ArrayList valueArray = (ArrayList) value;
                        for (int i=0; i<valueArray.size(); i++) {
                            // Each element is cast to String, so this branch expects lists of
                            // strings.
                            builder.add(key, (String)valueArray.get(i));
                        }
                    } else {
                        builder.add(key, value.toString());
                    }
                } else {
                    builder.add(key, value.toString());
                }
            }
        }

        return builder.build();
    }

    /**
     * Copies each element by its bridge type into the same index, and reads numbers through
     * getDouble. A null array gives an empty array. A JSONException ends the loop, and the
     * elements added so far are returned.
     */
    public static JSONArray convertToJsonArray(ReadableArray readableArray) {
        JSONArray jsonArray = new JSONArray();

        if (readableArray == null) {
            return jsonArray;
        }

        int size = readableArray.size();
        try {
            for (int index = 0; index < size; index++) {
                ReadableType readableType = readableArray.getType(index);
                switch (readableType) {
                    case Null:
                        jsonArray.put(index, JSONObject.NULL);
                        break;
                    case Boolean:
                        jsonArray.put(index, readableArray.getBoolean(index));
                        break;
                    case Number:
                        jsonArray.put(index, readableArray.getDouble(index));
                        break;
                    case String:
                        jsonArray.put(index, readableArray.getString(index));
                        break;
                    case Map:
                        jsonArray.put(index, convertToJsonObject(readableArray.getMap(index)));
                        break;
                    case Array:
                        jsonArray.put(index, convertToJsonArray(readableArray.getArray(index)));
                        break;
                }
            }
        } catch (JSONException e) {
        }

        return jsonArray;
    }

    /**
     * Mirrors convertToJsonArray for maps: keys are copied by bridge type, nested values are
     * converted recursively, and a JSONException returns the entries added so far.
     */
    public static JSONObject convertToJsonObject(ReadableMap readableMap) {
        JSONObject jsonObject = new JSONObject();

        if (readableMap == null) {
            return jsonObject;
        }

        try {
            ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
            while (iterator.hasNextKey()) {
                String nextKey = iterator.nextKey();
                ReadableType readableType = readableMap.getType(nextKey);
                switch (readableType) {
                    case Null:
                        jsonObject.put(nextKey, JSONObject.NULL);
                        break;
                    case Boolean:
                        jsonObject.put(nextKey, readableMap.getBoolean(nextKey));
                        break;
                    case Number:
                        jsonObject.put(nextKey, readableMap.getDouble(nextKey));
                        break;
                    case String:
                        jsonObject.put(nextKey, readableMap.getString(nextKey));
                        break;
                    case Map:
                        jsonObject.put(nextKey, convertToJsonObject(readableMap.getMap(nextKey)));
                        break;
                    case Array:
                        jsonObject.put(nextKey, convertToJsonArray(readableMap.getArray(nextKey)));
                        break;
                }
            }
        } catch (JSONException e) {
        }

        return jsonObject;
    }
    
    /**
     * Parses json into cls with the given Gson, or with the shared instance when gson is null. It
     * returns null for empty input and for any exception thrown while parsing.
     */
    public static <T> T json2Bean(String json, Class<T> cls, Gson gson) {
        T bean = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                if (null != gson) {
                    bean = gson.fromJson(json, cls);
                } else {
                    bean = mGson.fromJson(json, cls);
                }
            } catch (Exception e) {
            }
        }
        return bean;
    }

    /**
     * Serializes the map with convertMapToJson and wraps the result as application/json, passing
     * encode through to createInstance.
     */
    public static HKJCRequestBody convertToRequestBody(ReadableMap readableMap, boolean encode) {
        HKJCRequestBody requestBody;

        requestBody = HKJCRequestBody.createInstance(convertMapToJson(readableMap),
                    MediaType.parse("application/json"), encode);

        return requestBody;
    }

    /**
     * The match is exact and case-sensitive, so a value with parameters, such as
     * "application/json; charset=utf-8", returns false.
     */
    public static Boolean isJsonType(ReadableMap headerMap) {
        String contentType = headerMap.getString("Content-Type");
        if (contentType != null && contentType.equals("application/json")) {
            return true;
        }
        return false;
    }

    /**
     * Compares case-insensitively as a whole string; a null contentType returns false.
     */
    public static boolean isMultipartType(String contentType) {
        return "multipart/form-data".equalsIgnoreCase(contentType);
    }
}
