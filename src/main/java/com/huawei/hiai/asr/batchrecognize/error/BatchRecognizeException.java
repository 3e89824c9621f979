package com.huawei.hiai.asr.batchrecognize.error;

/**
 * Failure of a batch step or a server answer, with the error code sent to the client.
 */
public class BatchRecognizeException extends RuntimeException {
    private final int code;

    public BatchRecognizeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
