/*
 * Adds the audio uri to the code and state description of BatchInitEvent, so the serialized JSON
 * says which file the event concerns.
 */
package com.huawei.hiai.asr.batchrecognize.event;

import com.huawei.hiai.asr.batchrecognize.db.State;

/**
 * State event of one audio uri.
 */
public class BatchStateEvent extends BatchInitEvent {
    private String uri;

    public BatchStateEvent(int statusCode, State state, String uri) {
        super(statusCode, state);
        this.uri = uri;
    }
}
