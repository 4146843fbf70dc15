/*
 * Flattens a particle summary into a compact Gson object with short keys. Coordinate pairs are
 * written as formatted longitude,latitude strings and statistics as mean,std strings. serialize
 * delegates to toJson and ignores the declared type and context.
 */
package com.bramerel.positioning;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class PositionJsonSerializer implements JsonSerializer<ParticlesSummary>  {

    public static JsonObject toJson(ParticlesSummary src) {
        JsonObject ret = new JsonObject();

        // precise format
        NumberFormat pf = NumberFormats.preciseFormat;
        // short format
        DecimalFormat sf = NumberFormats.shortFormat;

        // Longitude is written before latitude, here and in cp.
        ret.addProperty("mll", pf.format(src.meanLatLon.longitude()) + "," + pf.format(src.meanLatLon.latitude()));
        // Accuracy is added as a raw number, unlike the formatted strings around it.
        ret.addProperty("a", src.accuracy);

        // When stepLengthMeanAndStd is null both parts stay null, and string concatenation writes
        // the text null,null.
        String meanSL = null, stdSL = null;
        if (src.stepLengthMeanAndStd != null) {
            // Pair elements are cast to Number, so any boxed numeric type is accepted.
            meanSL = sf.format(((Number) src.stepLengthMeanAndStd.getFirst()).doubleValue());
        }
        if (src.stepLengthMeanAndStd != null) {
            stdSL = sf.format(((Number) src.stepLengthMeanAndStd.getSecond()).doubleValue());
        }
        ret.addProperty("sm", meanSL + "," + stdSL);
        // bearingMeanAndStd and bestParticle have no null check, so both must be present.
        ret.addProperty("bm", sf.format(((Number) src.bearingMeanAndStd.getFirst()).doubleValue()) + ","
                + sf.format(((Number) src.bearingMeanAndStd.getSecond()).doubleValue()));
        JsonObject bestParticle = new JsonObject();
        bestParticle.addProperty("id", src.bestParticle.id);
        bestParticle.addProperty("cp", pf.format(src.bestParticle.currentPoint.longitude()) + "," + pf.format(src.bestParticle.currentPoint.latitude()));
        bestParticle.addProperty("b", sf.format(Float.valueOf(src.bestParticle.bearing)));
        bestParticle.addProperty("bps", src.bestParticle.state.toString());
        bestParticle.addProperty("fid", src.bestParticle.floorId.getSource());
        bestParticle.addProperty("bid", src.bestParticle.floorId.getPosition().getLabel());
        bestParticle.addProperty("rc", src.bestParticle.isRestrictionChecked);
        bestParticle.addProperty("ta", src.bestParticle.isInIoTransitArea);
        ret.add("bp", bestParticle);

        return ret;
    }

    @Override
    public final JsonElement serialize(ParticlesSummary src, Type typeOfSrc, JsonSerializationContext context) {
        return toJson(src);
    }
}
