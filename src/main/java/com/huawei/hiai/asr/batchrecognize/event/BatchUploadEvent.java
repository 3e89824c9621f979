/*
 * Adds byte totals to the per-uri state event, so the client can work out progress: 5,000,000
 * uploaded of 20,000,000 bytes is 25%.
 */
package com.huawei.hiai.asr.batchrecognize.event;

import com.huawei.hiai.asr.batchrecognize.db.State;

/**
 * Upload progress of one audio uri, in bytes.
 */
public class BatchUploadEvent extends BatchStateEvent {
    private long totalSize;

    private long uploadedSize;

    public BatchUploadEvent(int statusCode, State state, String uri, long totalSize, long uploadedSize) {
        super(statusCode, state, uri);
        this.totalSize = totalSize;
        this.uploadedSize = uploadedSize;
    }
}
