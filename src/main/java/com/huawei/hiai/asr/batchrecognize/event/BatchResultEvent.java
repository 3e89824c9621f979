package com.huawei.hiai.asr.batchrecognize.event;

import com.huawei.hiai.asr.batchrecognize.db.State;
import com.huawei.hiai.asr.batchrecognize.net.apiresponses.GetResultEnvelope;

import java.util.List;

/**
 * Recognition result of one audio uri; each entry is serialized as {bg, ed, txt}.
 */
public class BatchResultEvent extends BatchStateEvent {
    private List<GetResultEnvelope.Result> results;

    public BatchResultEvent(int statusCode, State state, String uri, List<GetResultEnvelope.Result> results) {
        super(statusCode, state, uri);
        this.results = results;
    }
}
