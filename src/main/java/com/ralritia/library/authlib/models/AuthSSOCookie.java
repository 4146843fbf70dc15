/*
 * Describes an object made of an authId, a stage and an array of callbacks, each callback carrying
 * an id, a type, and input and output arrays of name/value pairs. All classes are mutable beans.
 * The nested classes can be created without arguments and keep their field defaults when a value
 * is never set. ValueDeserializer is a Gson hook that ignores the JSON it is given and yields an
 * empty string.
 */
package com.ralritia.library.authlib.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.ralritia.library.authlib.LogUtils;

import java.lang.reflect.Type;

public class AuthSSOCookie {
    private String authId;
    private SSOCookieCallback[] callbacks;
    private String stage;
    public AuthSSOCookie(String authId, String stage, SSOCookieCallback[] callbacks) {
        this.authId = authId;
        this.callbacks = callbacks;
        this.stage = stage;
    }

    public String getAuthId() {
        return authId;
    }

    public SSOCookieCallback[] getCallbacks() {
        return callbacks;
    }

    public String getStage() {
        return stage;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public void setCallbacks(SSOCookieCallback[] callbacks) {
        this.callbacks = callbacks;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public static class SSOCookieCallback {
        /**
         * The field is named _id; getId and setId read and write it.
         */
        private String _id = "";
        private String type = "";
        /**
         * Stays null, not an empty array, when no input list is supplied.
         */
        private SSOCookieCallbackPut input[] = null;
        private SSOCookieCallbackPut output[] = null;

        public String getId() {
            return _id;
        }
        public SSOCookieCallbackPut[] getInput() {
            return input;
        }
        public SSOCookieCallbackPut[] getOutput() {
            return output;
        }
        public String getType() {
            return type;
        }
        public void setId(String id) {
            this._id = id;
        }
        public void setInput(SSOCookieCallbackPut[] input) {
            this.input = input;
        }
        public void setOutput(SSOCookieCallbackPut[] output) {
            this.output = output;
        }
        public void setType(String type) {
            this.type = type;
        }
    }

    public static class SSOCookieCallbackPut {
        private String name = "";
        /**
         * Typed Object, so it can hold a value of any kind.
         */
        private Object value = null;
        public SSOCookieCallbackPut() {
        }
        public String getName() {
            return name;
        }
        public Object getValue() {
            return value;
        }
        public void setName(String name) {
            this.name = name;
        }
        public void setValue(Object value) {
            this.value = value;
        }
    }

    public static class ValueDeserializer implements JsonDeserializer<Object> {
        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Logs only the requested type, then returns an empty string whatever the JSON
            // content, so every value decoded through this hook ends up as "".
            LogUtils.d("ValueDeserializer", "typeOfT: " + typeOfT.toString());
            return new String("");
        }
    }
}
