package store;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Turns a notice's JSON text into a HashMap; nested objects (the notice's userInfo) become nested maps.
 */
public final class JsonConverter {

    private JsonConverter() {}

    /** Null when the text is not a JSON object. */
    public static HashMap toHashMap(final String json) {
        try {
            return toHashMap(new JSONObject(json));
        } catch (final JSONException e) {
            return null;
        }
    }

    private static HashMap<String, Object> toHashMap(final JSONObject object) throws JSONException {
        final HashMap<String, Object> map = new HashMap<>();
        for (final Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            final Object value = object.get(key);
            map.put(key, value instanceof JSONObject ? toHashMap((JSONObject) value) : value == JSONObject.NULL ? null : value);
        }
        return map;
    }
}
