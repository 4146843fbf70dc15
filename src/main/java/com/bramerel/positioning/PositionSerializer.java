/*
 * Gson serializer that writes a ParticleView as compact JSON: "id", "cp" holding
 * "longitude,latitude" from the current point, and "b" holding the bearing. Coordinates and
 * bearing are written as formatted strings, not JSON numbers.
 */
package com.bramerel.positioning;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.NumberFormat;

public final class PositionSerializer implements JsonSerializer {
    @Override
    public final JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        // src is cast directly, so the serializer must be registered only for ParticleView.
        return toJson((ParticleView) src);
    }

    public static JsonObject toJson(ParticleView src) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", src.id);

        double longitude = src.currentPoint.longitude();
        double latitude = src.currentPoint.latitude();
        NumberFormat numberFormat = NumberFormats.preciseFormat;
        // Longitude comes before latitude in "cp", and both use preciseFormat, so readers must
        // split on the comma in that order.
        jsonObject.addProperty("cp", numberFormat.format(longitude) + "," + numberFormat.format(latitude));

        float bearing = src.bearing;
        // Bearing uses the shorter format, so it carries fewer digits than the coordinates.
        jsonObject.addProperty("b", NumberFormats.shortFormat.format(Float.valueOf(bearing)));
        return jsonObject;
    }
}
