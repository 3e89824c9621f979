package com.huawei.hiai.asr.batchrecognize.net.apiresponses;

/**
 * Envelope of every JSON answer of the batch server: {code, message, context}. Code 0 is success.
 *
 * @param <T> payload type
 */
public class BatchBaseResponse<T> {
    private int code;

    private String message;

    private T context;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getContext() {
        return context;
    }
}
