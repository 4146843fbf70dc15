/*
 * Turns the response to a gate request for a ConnectorLoader into cached gates and notifications.
 * Both callbacks run their work through loader.execute. The body is read as a JSON array, each
 * element becomes a Gate through PositioningHelpers.parseGate, and the gates are stored in
 * loader.cache under the request. Only a fully parsed array counts as a success, which publishes
 * the cached features and tells every map listener behind each BarrierTileManager. Any failure,
 * such as a missing body, a null array, a throw or an element that does not parse, reports
 * DATA_PARSE_ERROR instead.
 */
package com.bramerel.positioning;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Closeable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.ExceptionsKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;

import okhttp3.ResponseBody;
import retrofit2.Response;

public final class DataResponseHandler extends ApiCallback {
    /**
     * Loader whose cache, listeners and name are used while the response is handled.
     */
    public final ConnectorLoader loader;
    /**
     * The request being answered; it is the key for the cached set and is passed to onDataLoaded.
     */
    public final NamedToggle request;

    public DataResponseHandler(ConnectorLoader loader, NamedToggle request, String tag) {
        super(tag);
        this.loader = loader;
        this.request = request;
    }

    @Override
    public final void onRequestSuccess(Response response) {
        ConnectorLoader loader = this.loader;
        NamedToggle request = this.request;
        // Parsing and cache writes run through loader.execute rather than inside the network
        // callback.
        loader.execute(() -> parseResponse(response, loader, request));
    }

    @Override
    public final void onRequestError(ErrorKind errorKind, final String message) {
        ConnectorLoader loader = this.loader;
        loader.execute(() -> reportError(message, loader, errorKind));
    }

    /**
     * The error path only forwards the error kind to the loader's listeners; loader.cache is not
     * touched.
     */
    private static Unit reportError(final String message, ConnectorLoader loader, ErrorKind errorKind) {
        String tag = loader.name;
        ConnectorLoader.notifyListeners(loader, errorKind);
        return Unit.INSTANCE;
    }

    private static Unit parseResponse(Response response, ConnectorLoader loader, NamedToggle request) {
        // Cast to Closeable so closeFinally can close the body on both the normal and the
        // exception path.
        Closeable closeable = (Closeable) response.body();
        try {
            ResponseBody body = (ResponseBody) closeable;

            if (body != null) {

                // Stays false unless every element parses, so a partial load is cached but not
                // published.
                boolean isSuccess = false;
                // LinkedHashSet keeps gates in array order and drops duplicates that compare
                // equal.
                final LinkedHashSet loaded = new LinkedHashSet();

                try {
                    // Reading the body, malformed JSON and non-object elements all throw into the
                    // catch below, so each becomes DATA_PARSE_ERROR.
                    final JsonArray features = new Gson().fromJson(body.string(), JsonArray.class);
                    if (features != null) {
                        boolean allParsed = true;
                        // An empty array skips the loop with allParsed still true, so an empty set
                        // is cached and reported as a successful load.
                        if (features.size() > 0) {
                            for (final JsonElement element : features) {
                                final Gate gate = PositioningHelpers.parseGate((JsonObject) element);

                                if (gate != null) {
                                    loaded.add(gate);
                                } else {
                                    allParsed = false;
                                }
                            }

                            // One error is sent after the loop however many elements failed. For
                            // example, three elements with one unparsable give two cached gates,
                            // one DATA_PARSE_ERROR, and no publish.
                            if (!allParsed) {
                                ConnectorLoader.notifyListeners(loader, ErrorKind.DATA_PARSE_ERROR);
                            }
                        } else {
                            Objects.toString(request);
                            String tag = loader.name;
                        }

                        // Runs for partial results too, so gates that did parse are kept even when
                        // the load is reported as an error.
                        loader.cache.addSet(request, loaded);
                        isSuccess = allParsed;
                    } else {
                        String tag = loader.name;
                        ConnectorLoader.notifyListeners(loader, ErrorKind.DATA_PARSE_ERROR);
                    }
                } catch (final Exception e) {
                    ExceptionsKt.stackTraceToString(e);
                    String tag = loader.name;
                    ConnectorLoader.notifyListeners(loader, ErrorKind.DATA_PARSE_ERROR);
                }

                if (isSuccess) {
                    // Publishing happens before listeners are told, so onDataLoaded handlers can
                    // read the cached features for this request.
                    loader.publishCachedFeatures(request);

                    // Each outer listener is treated as a BarrierTileManager, and its own
                    // MapListener subscribers receive onDataLoaded.
                    for (final Object listener : loader.eventListeners) {
                        // toSet is called once per outer listener, so each BarrierTileManager's
                        // subscribers are handed a set made from loaded rather than the working
                        // set itself.
                        Set loadedSet = CollectionsKt.toSet(loaded);
                        Iterator iterator = ((BarrierTileManager) listener).eventListeners.iterator();
                        while (iterator.hasNext()) {
                            ((MapListener) iterator.next()).onDataLoaded(request, loadedSet);
                        }
                    }
                }
            } else {
                // A missing body is reported like any other parse failure, and the cache is not
                // touched.
                String name = loader.name;
                ConnectorLoader.notifyListeners(loader, ErrorKind.DATA_PARSE_ERROR);
            }
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                CloseableKt.closeFinally(closeable, e);
            }
        }
        CloseableKt.closeFinally(closeable, null);
        return Unit.INSTANCE;
    }
}
