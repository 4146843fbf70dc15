package store;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Keeps a notice (the push notification that the user tapped) as JSON in the app's preferences until
 * JavaScript asks for it.
 */
public class NoticeStore {

    private final SharedPreferences preferences;

    public NoticeStore(final Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("NoticeStore", Context.MODE_PRIVATE);
    }

    public static NoticeStore getInstance(final Context context) {
        return new NoticeStore(context);
    }

    public void save(final HashMap notice, final String key) {
        preferences.edit().putString(key, new JSONObject(notice).toString()).apply();
    }

    /** Null when nothing is kept under the key. */
    public HashMap read(final String key) {
        final String json = preferences.getString(key, null);
        return json == null ? null : JsonConverter.toHashMap(json);
    }

    public void remove(final String key) {
        preferences.edit().remove(key).apply();
    }
}
