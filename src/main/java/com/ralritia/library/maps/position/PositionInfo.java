/*
 * Plain position holder whose toString writes its fields as JSON-style text, quoting the two ids.
 */
package com.ralritia.library.maps.position;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class PositionInfo {
    public String buildId;
    public float accuracy;
    public double longitude;
    public double latitude;
    public String floorId;

    @Override
    @NonNull
    public String toString () {
        // A null or empty id is rewritten to "" on the object itself, so toString never prints
        // null inside the quotes.
        buildId = TextUtils.isEmpty(buildId) ? "" : buildId;
        floorId = TextUtils.isEmpty(floorId) ? "" : floorId;
        return "{" +
                "\"buildId\":\"" + buildId + "\"" +
                ",\"accuracy\":" + accuracy +
                ",\"longitude\":" + longitude +
                ",\"latitude\":" + latitude +
                ",\"floorId\":\"" + floorId + "\"" +
                "}";
    }
}
