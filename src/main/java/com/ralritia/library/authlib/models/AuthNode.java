/*
 * Copies an SDK Node into a plain value object that can be compared and sent to the React Native
 * bridge. toAuthNode takes the node's ids, stage, header and description, pulls authServiceId out
 * of a Gson serialization of the node, and keeps each callback only as its content string in the
 * original order. equals and hashCode use all six fields, so two copies of the same node compare
 * equal, and toWritableMap exports them under the field names.
 */
package com.ralritia.library.authlib.models;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.forgerock.android.auth.Node;
import org.forgerock.android.auth.callback.Callback;

public class AuthNode {
    private String authId;
    private String authServiceId;
    private String stage;
    private String header;
    private String description;
    /**
     * Holds each callback's getContent string in the order the node listed them; that order
     * matters to equals and hashCode.
     */
    private List<String> rawCallbacks;

    private AuthNode(String authId, String authServiceId, String stage, String header, String description, ArrayList<String> rawCallbacks) {
        this.authId = authId;
        this.authServiceId = authServiceId;
        this.stage = stage;
        this.header = header;
        this.description = description;
        this.rawCallbacks = rawCallbacks;
    }

    // Node does not expose authServiceId, so read it from its JSON form
    private static String extractAuthServiceId(Node node) {
        Gson gson = new Gson();
        // Gson serializes the node's fields by reflection, so this lookup depends on the node
        // having a field named authServiceId.
        JsonObject jsonObject = gson.toJsonTree(node).getAsJsonObject();
        return jsonObject.get("authServiceId").getAsString();
    }

    public static AuthNode toAuthNode(Node node) {
        AuthNode authNode = new AuthNode(node.getAuthId(),
                extractAuthServiceId(node),
                node.getStage(),
                node.getHeader(),
                node.getDescription(),
                toTypedArray(node.getCallbacks()));
        return authNode;
    }

    private static ArrayList<String> toTypedArray(List<Callback> callbacks) {
        ArrayList<String> result = new ArrayList<String>();
        // Iterates in list order, so each index in the result matches the node's callback index.
        for (Callback callback : callbacks) {
            result.add(callback.getContent());
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        // Strings are compared with Objects.equals so a null matches a null; callback lists are
        // compared element by element through their arrays, so the same contents in a different
        // order are unequal.
        AuthNode authNode = (AuthNode) obj;

        // Compare fields
        return Objects.equals(this.authId, authNode.authId) &&
                Objects.equals(this.authServiceId, authNode.authServiceId) &&
                Objects.equals(this.stage, authNode.stage) &&
                Objects.equals(this.header, authNode.header) &&
                Objects.equals(this.description, authNode.description) &&
                Arrays.equals(this.rawCallbacks.toArray(), authNode.rawCallbacks.toArray());
    }

    public String getAuthId() {
        return authId;
    }

    public String getAuthServiceId() {
        return authServiceId;
    }

    public String getDescription() {
        return description;
    }

    public String getHeader() {
        return header;
    }

    public List<String> getRawCallbacks() {
        return rawCallbacks;
    }

    public String getStage() {
        return stage;
    }

    @Override
    public int hashCode() {
        // Folds each field in with the usual multiply-by-31 step; an empty stage, header or
        // description adds 0, which is also what "".hashCode() returns.
        int result = authId.hashCode();
        result = 31 * result + authServiceId.hashCode();
        result = 31 * result + (!stage.isEmpty() ? stage.hashCode() : 0);
        result = 31 * result + (!header.isEmpty() ? header.hashCode() : 0);
        result = 31 * result + (!description.isEmpty() ? description.hashCode() : 0);

        // Each callback string is folded in order, so reordering callbacks changes the hash just
        // as it breaks equality.
        if (rawCallbacks != null && rawCallbacks.size() > 0) {
            for (String rawCallback: rawCallbacks) {
                result = 31 * result + rawCallback.hashCode();
            }
        }
        return result;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public void setAuthServiceId(String authServiceId) {
        this.authServiceId = authServiceId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setRawCallbacks(List<String> rawCallbacks) {
        this.rawCallbacks = rawCallbacks;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public WritableMap toWritableMap() {
        WritableMap map = Arguments.createMap();
        map.putString("authId", authId);
        map.putString("authServiceId", authServiceId);
        map.putString("stage", stage);
        map.putString("header", header);
        map.putString("description", description);
        WritableArray array = Arguments.createArray();
        // Copies the callbacks in list order into a bridge array under "rawCallbacks".
        for(String element : rawCallbacks) {
            array.pushString(element);
        }
        map.putArray("rawCallbacks", array);
        return map;
    }
}
