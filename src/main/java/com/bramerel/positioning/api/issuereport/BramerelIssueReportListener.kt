package com.bramerel.positioning.api.issuereport

/**
 * A listener interface for receiving positioning error log events.
 */
interface BramerelIssueReportListener {

    /**
     * Called when the positioning error record is uploaded successfully.
     * @param record The uploaded positioning error record.
     */
    fun onRecordUploadSuccess(record: Record)

    /**
     * Called when the positioning error record is uploaded failed.
     * @param record The record to be uploaded.
     * @param errorMessage The failed reason.
     */
    fun onRecordUploadFailed(record: Record, errorMessage: String)
}
