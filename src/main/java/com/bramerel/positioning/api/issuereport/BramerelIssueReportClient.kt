/*
 * Gives the process one shared client that lists, submits and reports on positioning error records
 * through a RecordUploader built on the application context. Construction starts that uploader and
 * registers a single upload listener, which passes each success or failure on to every listener
 * currently in a weakly keyed set. Callers add a listener, then call uploadRecord, and the result
 * arrives later through that listener. Record listing and the client id come straight from the
 * uploader's inner uploader.
 */
package com.bramerel.positioning.api.issuereport

import android.content.Context
import com.bramerel.positioning.EmptyCallbacks
import com.bramerel.positioning.RecordUploadListener
import com.bramerel.positioning.RecordUploader
import com.bramerel.positioning.ServiceRegistry
import java.util.Collections
import java.util.WeakHashMap

/**
 * Contains a series of method to upload record used for bramerel positioning error log.
 */
class BramerelIssueReportClient private constructor(context: Context) {

    /**
     * Weak keys let a listener be collected once nothing else holds it, so callers must keep their
     * own reference, and adding the same listener twice keeps one entry.
     */
    private val bramerelIssueReportListeners = Collections.newSetFromMap(WeakHashMap<BramerelIssueReportListener, Boolean>())
    private val mBuzzJourneyEngine = RecordUploader(context.applicationContext, ServiceRegistry(), EmptyCallbacks())

    fun addIssueReportListener(listener: BramerelIssueReportListener) =
        bramerelIssueReportListeners.add(listener)

    fun listLocalRecords(): List<Record> {
        return mBuzzJourneyEngine.uploader.loadRecords()
    }

    fun loggingId(): String = mBuzzJourneyEngine.uploader.clientId

    fun removeIssueReportListener(listener: BramerelIssueReportListener) =
        bramerelIssueReportListeners.remove(listener)

    override fun toString(): String = "BramerelIssueReportClient"

    fun uploadRecord(record: Record) {
        mBuzzJourneyEngine.uploader.submitRecord(record)
    }

    companion object {

        @Volatile
        private var instance: BramerelIssueReportClient? = null

        @JvmStatic
        fun getInstance(context: Context): BramerelIssueReportClient {
            // Double-checked locking on the volatile instance
            if (instance == null) {
                synchronized(BramerelIssueReportClient::class.java) {
                    // Checked again under the lock so that two threads passing the first check
                    // together build only one client.
                    if (instance == null) {
                        instance = BramerelIssueReportClient(context.applicationContext)
                    }
                }
            }
            // Set inside the lock and never cleared, so it is non-null here.
            return instance!!
        }
    }

    init {
        // Started here: its uploads and their callbacks run only while it runs.
        mBuzzJourneyEngine.requestStart { }
        mBuzzJourneyEngine.addListener(object : RecordUploadListener {
            override fun onRecordUploadFailed(record: Record, errorMessage: String) {
                bramerelIssueReportListeners.forEach {
                    it.onRecordUploadFailed(record, errorMessage)
                }
            }

            override fun onRecordUploadSuccess(record: Record) {
                bramerelIssueReportListeners.forEach {
                    it.onRecordUploadSuccess(record)
                }
            }
        })
    }
}
