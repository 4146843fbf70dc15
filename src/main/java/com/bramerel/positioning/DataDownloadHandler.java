/*
 * Handles the outcome of one tile request for a MultiPolygonCache. Both callbacks hand their work
 * to loader.post instead of doing it inside the network callback. On success the response body
 * goes to loader.parseResponse and is closed afterwards. On error, or when the body is missing,
 * the tile key leaves polygonCache, every listener gets the error kind, and the cache is told it
 * changed.
 */
package com.bramerel.positioning;

import java.io.Closeable;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.io.CloseableKt;

import okhttp3.ResponseBody;
import retrofit2.Response;

public final class DataDownloadHandler extends ApiCallback {

    /**
     * The cache that owns the request; its polygonCache, listeners and notifyCacheUpdated are used
     * directly on failure.
     */
    public final MultiPolygonCache loader;
    /**
     * Key of the tile this handler answers for; it is the entry removed from polygonCache on
     * failure.
     */
    public final TileKey request;

    public DataDownloadHandler(MultiPolygonCache loader, TileKey request, String tag) {
        super(tag);
        this.loader = loader;
        this.request = request;
    }

    @Override
    public final void onRequestSuccess(Response response) {
        MultiPolygonCache loader = this.loader;
        TileKey request1 = this.request;
        // The fields are copied into locals, so the posted task captures only those values and the
        // response.
        loader.post(() -> parseResponse(response, loader, request1));
    }

    private static Unit parseResponse(Response response, MultiPolygonCache loader, TileKey request1) {
        // The body is held as a Closeable so the closeFinally calls below close it whether parsing
        // returns or throws.
        Closeable closeable = (Closeable) response.body();
        try {
            ResponseBody body = (ResponseBody) closeable;
            if (body != null) {
                // Parsing, including any cache updates it makes, is left entirely to the loader.
                loader.parseResponse(request1, body);
            } else {
                // With a null body, listeners get DATA_PARSE_ERROR and, as on the error path, the
                // request leaves polygonCache and notifyCacheUpdated is called.
                String tag = loader.tag;
                ErrorKind errorKind = ErrorKind.DATA_PARSE_ERROR;
                loader.polygonCache.remove(request1);
                Iterator iterator = loader.listeners.iterator();

                while (iterator.hasNext()) {
                    ((MapDataDispatcher) (ActionListener) iterator.next()).notifyListeners(errorKind);
                }
                loader.notifyCacheUpdated();
            }
        } catch (Throwable e) {
            // Rethrowing inside try/finally closes the body with the original exception as cause,
            // so a failure while closing is attached to it instead of replacing it.
            try {
                throw e;
            } finally {
                CloseableKt.closeFinally(closeable, e);
            }
        }
        // Normal path: the body is closed with no cause once parsing or error reporting has
        // finished.
        CloseableKt.closeFinally(closeable, null);
        return Unit.INSTANCE;
    }

    @Override
    public final void onRequestError(ErrorKind errorKind, String s) {
        MultiPolygonCache loader = this.loader;
        TileKey request1 = this.request;
        loader.post(() -> finishRequest(loader, request1, errorKind));
    }

    /**
     * The key is removed before the listeners hear of the error, so they and notifyCacheUpdated
     * already see the cache without the failed tile, and a later request for the same key is not
     * treated as pending.
     */
    private static Unit finishRequest(MultiPolygonCache loader, TileKey request1, ErrorKind errorKind) {
        loader.polygonCache.remove(request1);

        Iterator iterator = loader.listeners.iterator();
        while (iterator.hasNext()) {
            ((MapDataDispatcher) (ActionListener) iterator.next()).notifyListeners(errorKind);
        }

        loader.notifyCacheUpdated();
        return Unit.INSTANCE;
    }
}
