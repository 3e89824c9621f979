package com.huawei.hiai.asr.batchrecognize.event;

import com.huawei.hiai.asr.batchrecognize.db.State;

/**
 * Event sent to the client as JSON. The field names are what the client parses.
 */
public class BatchInitEvent {
    private int statusCode;

    private String description;

    /**
     * @param statusCode event code, the same as the one passed to onEvent
     * @param state state reached
     */
    public BatchInitEvent(int statusCode, State state) {
        this.statusCode = statusCode;
        this.description = state == null ? null : state.getDesc();
    }
}
