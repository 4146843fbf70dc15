/*
 * Turns a geometry request's HTTP reply into a single Geometry for an OutlineCache, running both
 * success and error handling inside owner.execute. The body is read as text and rejected if it is
 * blank or an empty JSON object. Otherwise it is parsed as a GeoJSON FeatureCollection, and the
 * first feature's geometry, if present, goes to the callback. Every rejection and every caught
 * exception is reported to owner.onError as DATA_PARSE_ERROR, while a failed request forwards its
 * own ErrorKind.
 */
package com.bramerel.positioning;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.util.Collection;
import java.util.List;

import kotlin.ExceptionsKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import okhttp3.ResponseBody;

import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;
import org.maplibre.geojson.Geometry;

import retrofit2.Response;

/* ================================================= */
public final class GeometryResponseCallback extends ApiCallback {
    public final OutlineCache owner;
    public final Function1<Geometry, Unit> callback;

    public GeometryResponseCallback(
            final OutlineCache owner,
            final Function1<Geometry, Unit> g,
            final String tag)
    {
        super(tag);
        this.owner = owner;
        callback = g;
    }

    @Override
    public final void onRequestSuccess(Response resp)
    {
        owner.execute(() -> parseGeometry(resp, owner, callback));
    }

    // hands the geometry of the first feature to the callback; the body is always closed
    private static Unit
    parseGeometry(
            final Response resp,
            final OutlineCache owner,
            final Function1<Geometry, Unit> callback) {
        // The body is held as a Closeable so that closeFinally releases it on both normal and
        // exceptional exit.
        Closeable closeable = (Closeable) resp.body();
        Unit resultUnit;
        try {
            ResponseBody body = (ResponseBody) closeable;
            if (body != null) {
                try {
                    // string() consumes the whole body, which can be read only once.
                    String json = body.string();
                    if (!StringsKt.isBlank(json)) {
                        boolean isEmptyJson = false;
                        try {
                            // Example: a body of {} parses to an object with no entries and is
                            // reported as a parse error. A JSON array makes getAsJsonObject throw
                            // IllegalStateException, which this catch does not handle, so it
                            // reaches the outer Exception handler instead.
                            isEmptyJson = JsonParser.parseString(json).getAsJsonObject().entrySet().isEmpty();
                        } catch (JsonParseException e) {
                            // malformed JSON is left to the GeoJSON parser below
                        }

                        if (!isEmptyJson) {
                            FeatureCollection fCol = FeatureCollection.fromJson(json);
                            Collection<Feature> coll = fCol != null ? fCol.features() : null;
                            // A collection with no features, or a first feature without a
                            // geometry, ends quietly: neither the callback nor onError is called.
                            if (coll != null && !coll.isEmpty()) {
                                List<Feature> features = fCol.features();
                                if (features != null) {
                                    // first would throw on an empty list, but emptiness was
                                    // already excluded above.
                                    Feature feat = CollectionsKt.first(features);
                                    if (feat != null) {
                                        Geometry geom = feat.geometry();
                                        if (geom != null) {
                                            // An exception thrown by the callback is caught below
                                            // and also reported as DATA_PARSE_ERROR.
                                            callback.invoke(geom);
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            String name = owner.name;
                            owner.onError(ErrorKind.DATA_PARSE_ERROR);
                        }
                    }
                    else {
                        String name = owner.name;
                        owner.onError(ErrorKind.DATA_PARSE_ERROR);
                    }
                } catch (Exception e) {
                    ExceptionsKt.stackTraceToString(e);
                    String name = owner.name;
                    owner.onError(ErrorKind.DATA_PARSE_ERROR);
                }
            }
            else {
                String name = owner.name;
                owner.onError(ErrorKind.DATA_PARSE_ERROR);
            }
            resultUnit = Unit.INSTANCE;
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                CloseableKt.closeFinally(closeable, e);
            }
        }
        // On normal exit the body is closed with no primary exception.
        CloseableKt.closeFinally(closeable, null);
        return resultUnit;
    }

    @Override
    public final void onRequestError(final ErrorKind err, final String msg) {
        owner.execute(() -> notifyFailure(owner, err));
    }

    private static Unit notifyFailure(final OutlineCache eng, final ErrorKind err) {
        eng.onError(err);
        return Unit.INSTANCE;
    }
}
