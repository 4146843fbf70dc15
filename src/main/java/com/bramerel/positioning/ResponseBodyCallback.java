/*
 * Completes one tile request for a TileManager. On success, the body is handed to handleBody on
 * the manager's executor and closed afterwards. A missing body or any request error takes the same
 * cleanup path: the key is removed from pendingRequests, each TileListener gets onTileError with
 * the kind, and then onRequestFinished runs.
 */
package com.bramerel.positioning;

import java.io.Closeable;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.io.CloseableKt;

import okhttp3.ResponseBody;

import retrofit2.Response;

public final class ResponseBodyCallback extends ApiCallback {
    public final TileManager owner;
    public final TileKey request;

    public ResponseBodyCallback(TileManager owner, TileKey request, String name) {
        super(name);
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void onRequestSuccess(Response response) {
        owner.execute(() -> handleResponseBody(response, owner, request));
    }

    private static Unit handleResponseBody(Response httpResponse, TileManager tileManager, TileKey request) {
        // the response body is closed once handled, whatever the outcome
        Closeable closeable = (Closeable) httpResponse.body();
        // The failure is recorded so closeFinally can attach a close exception as suppressed
        // instead of replacing the original one.
        Throwable failure = null;
        try {
            ResponseBody it = (ResponseBody) closeable;
            if (it != null) {
                tileManager.handleBody(request, it);
            } else {
                String str = tileManager.getName();
                ErrorKind errorKind = ErrorKind.DATA_PARSE_ERROR;
                // A null body counts as DATA_PARSE_ERROR and uses the same remove, notify and
                // finish steps as a request error.
                tileManager.pendingRequests.remove(request);
                Iterator iterator = tileManager.listeners.iterator();
                while (iterator.hasNext()) {
                    ((TileListener) iterator.next()).onTileError(errorKind);
                }
                tileManager.onRequestFinished();
            }
            return Unit.INSTANCE;
        } catch (Throwable th) {
            failure = th;
            // The exception is rethrown after being recorded, so the caller still sees it.
            throw th;
        } finally {
            // closeFinally does nothing for a null body and otherwise closes it, whether handling
            // succeeded or threw.
            CloseableKt.closeFinally(closeable, failure);
        }
    }

    @Override
    public final void onRequestError(ErrorKind kind, String errorMessage) {
        owner.execute(() -> removeRequestAndNotify(owner, request, kind));
    }

    private static Unit removeRequestAndNotify(TileManager tileManager, TileKey request, ErrorKind kind) {
        // The key is removed first, then listeners are told, then the manager is notified that the
        // request finished.
        tileManager.pendingRequests.remove(request);
        Iterator iterator = tileManager.listeners.iterator();
        while (iterator.hasNext()) {
            ((TileListener) iterator.next()).onTileError(kind);
        }
        tileManager.onRequestFinished();
        return Unit.INSTANCE;
    }
}
