/*
 * Handles the outcome of one upload request for a record. Callbacks sharing the same remaining
 * counter and listeners list count successes together. The one that brings the count to the list
 * size ends the upload: it clears owner.uploading, archives the record and notifies the owner's
 * event listeners. Any error instead cancels unexecuted calls, clears the dispatcher's maps,
 * clears the flag and reports the failure.
 */
package com.bramerel.positioning;

import com.bramerel.positioning.api.issuereport.Record;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Pair;

public final class RecordRequestCallback extends ApiCallback {
    public final RecordUploader2 owner;
    public final Pair keys;
    public final Record record;
    public final AtomicInteger remaining;
    public final ArrayList listeners;

    public RecordRequestCallback(RecordUploader2 owner,
                                 Pair keyPair,
                                 Record record,
                                 AtomicInteger remaining,
                                 ArrayList listeners,
                                 String name) {
        super(name);
        this.owner = owner;
        this.keys = keyPair;
        this.record = record;
        this.remaining = remaining;
        this.listeners = listeners;
    }

    @Override
    public void onRequestSuccess(retrofit2.Response response) {
        // Each success archives the file list held as the first element of keys.
        owner.archiveFiles((List) keys.getFirst(), record);
        // incrementAndGet is atomic, so with three listeners only the callback that sees 3
        // completes the upload.
        int count = remaining.incrementAndGet();
        if (count == listeners.size()) {
            owner.uploading.set(false);
            owner.moveToArchive(record);
            Iterator iterator = owner.eventListeners.iterator();
            while (iterator.hasNext()) {
                ((RecordUploader) iterator.next()).notifyUploadSuccess(record);
            }
        }
    }

    @Override
    public void onRequestError(ErrorKind error, String reason) {
        Objects.toString(error);
        // cancel all in-flight calls
        NetworkRequestManager dispatcher = owner.uploader;
        // Only calls not yet executed are cancelled; the maps are cleared regardless.
        for (retrofit2.Call call : dispatcher.tileClient.values()) {
            if (!call.isExecuted()) {
                call.cancel();
            }
        }
        dispatcher.tileClient.clear();
        dispatcher.inFlight.clear();
        String message = error + " " + reason;
        owner.uploading.set(false);
        Iterator iterator = owner.eventListeners.iterator();
        while (iterator.hasNext()) {
            ((RecordUploader) iterator.next()).notifyUploadFailed(record, message);
        }
    }
}
