/*
 * Handles the upload side of issue records. The constructor builds an OkHttp client with a 7
 * second call timeout and no connection retry, wraps it in a NetworkRequestManager, and creates
 * the RecordUploader2 that uses it. It also starts the encrypted logger and Diagnostics. The
 * component registers itself as an event listener of that uploader and keeps its own set of
 * RecordUploadListener objects. Upload outcomes are posted with execute before they are
 * dispatched, and at each processor start the log folder is checked and stored records are
 * submitted again.
 */
package com.bramerel.positioning;

import android.content.Context;

import com.google.common.collect.Sets;
import com.bramerel.map.auth.InjectVersionInterceptor;
import com.bramerel.map.auth.ReplaceUAInterceptor;
import com.bramerel.positioning.api.issuereport.Record;

import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import okhttp3.OkHttpClient;

public final class RecordUploader extends LifecycleComponent implements PositionListener3 {
    public final Context context;
    public final NetworkRequestManager httpClient;
    public final RecordUploader2 uploader;
    /**
     * Iteration works on a snapshot, so listeners added during a dispatch do not disturb it, and a
     * duplicate add is ignored.
     */
    public final CopyOnWriteArraySet listeners;
    public final AndroidCheckList pendingStore;

    /**
     * Posts the dispatch with execute instead of calling listeners on the caller's thread.
     */
    public final void notifyUploadFailed(Record record, String message) {
        execute(() -> dispatchUploadFailed(this, record, message));
    }

    public final void notifyUploadSuccess(Record record) {
        execute(() -> dispatchUploadSuccess(this, record));
    }

    public static final Unit dispatchUploadFailed(RecordUploader recordUploader, Record record, String message) {
        Iterator dependents = recordUploader.eventListeners.iterator();
        if (dependents.hasNext()) {
            dependents.next();
            // a dependent cannot be cast to the listener type
            throw new ClassCastException();
        } else {
            Iterator iterator = recordUploader.listeners.iterator();

            // Listeners are called in the set's insertion order.
            while(iterator.hasNext()) {
                RecordUploadListener listener = (RecordUploadListener)iterator.next();
                listener.onRecordUploadFailed(record, message);
            }

            return Unit.INSTANCE;
        }
    }

    public static final Unit dispatchUploadSuccess(RecordUploader recordUploader, Record record) {
        Iterator dependents = recordUploader.eventListeners.iterator();
        if (dependents.hasNext()) {
            dependents.next();
            // a dependent cannot be cast to the listener type
            throw new ClassCastException();
        } else {
            Iterator iterator = recordUploader.listeners.iterator();

            while(iterator.hasNext()) {
                RecordUploadListener listener = (RecordUploadListener)iterator.next();
                listener.onRecordUploadSuccess(record);
            }

            return Unit.INSTANCE;
        }
    }

    public final void addListener(RecordUploadListener listener) {
        // add returns false for a listener already present, so one registered twice is still
        // notified once; both branches then behave the same.
        if (this.listeners.add(listener)) {
            CopyOnWriteArraySet current = this.listeners;
            Objects.toString(listener);
            Objects.toString(current);
        } else {
            CopyOnWriteArraySet current = this.listeners;
            Objects.toString(listener);
            Objects.toString(current);
        }

    }

    public RecordUploader(Context context, ServiceRegistry sl, EmptyCallbacks options) {
        super(RecordUploader.class.getSimpleName(), sl, options);
        this.context = context;
        this.listeners = Sets.newCopyOnWriteArraySet();
        // callTimeout bounds the whole call, connection and body included, and failed connections
        // are not retried.
        OkHttpClient.Builder builder = (new OkHttpClient.Builder()).callTimeout(7L, TimeUnit.SECONDS).retryOnConnectionFailure(false);
        // The version and token interceptors are network interceptors and run for each network
        // request; the user-agent interceptor is an application interceptor and runs once per
        // call.
        this.httpClient = new NetworkRequestManager(sl, builder.addNetworkInterceptor(new InjectVersionInterceptor()).addNetworkInterceptor(new TokenInterceptor()).addInterceptor(new ReplaceUAInterceptor()).eventListenerFactory(new EventListenerFactory()).build(), context);
        uploader = new RecordUploader2(RecordUploader2.class.getSimpleName(), context, sl, options, httpClient);
        this.pendingStore = new AndroidCheckList(context);
        // The logger is set up here and checked again for the current day in initTaskProcessor.
        LogManager.instance.initLogger(context);
        Diagnostics.INSTANCE.install();
        this.addDependency(uploader, true);
        // Registers this component for the uploader's events, which it receives as a
        // PositionListener3.
        uploader.addEventListener(this);
    }

    @Override
    public final void initTaskProcessor() {
        super.initTaskProcessor();
        // Runs on each start, so a day change since construction gets a new log folder and key.
        LogManager.instance.ensureLogForToday(this.context);
        // Every record returned by loadRecords is submitted again each time the processor starts.
        for (Record record : uploader.loadRecords()) {
            uploader.submitRecord(record);
        }

    }
}
