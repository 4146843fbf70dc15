/*
 * Result callbacks for uploading an issue-report Record: one for success, one for failure with an
 * error text.
 */
package com.bramerel.positioning;

import com.bramerel.positioning.api.issuereport.Record;

public interface RecordUploadListener
{
    void onRecordUploadSuccess(Record record);

    void onRecordUploadFailed(Record record, String error);
}
