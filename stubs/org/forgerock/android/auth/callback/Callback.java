// Stand-in for the sign-in SDK (org.forgerock.android.auth, not served by any registry): written from its callers in
// com/ralritia/library/authlib. One callback of a node: its content is the callback's JSON
// ({type, output:[{name,value}], input:[{name,value}], _id}), sent back as it stands.
package org.forgerock.android.auth.callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Callback {
    protected String content;

    public Callback(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /** The value of the output called name, or "". */
    static String output(JSONObject json, String name) {
        JSONArray outputs = json.optJSONArray("output");
        for (int i = 0; outputs != null && i < outputs.length(); i++) {
            JSONObject output = outputs.optJSONObject(i);
            if (output != null && name.equals(output.optString("name"))) return output.optString("value");
        }
        return "";
    }

    /** Sets the value of each input whose name ends with suffix (IDToken1jws, IDToken1deviceName, ...). */
    static void input(JSONObject json, String suffix, Object value) throws JSONException {
        JSONArray inputs = json.optJSONArray("input");
        for (int i = 0; inputs != null && i < inputs.length(); i++) {
            JSONObject input = inputs.getJSONObject(i);
            if (input.optString("name").endsWith(suffix)) input.put("value", value);
        }
    }
}
