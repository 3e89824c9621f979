package com.huawei.hiai.asr.batchrecognize.util.transformers;

import com.huawei.hiai.asr.batchrecognize.error.BatchRecognizeException;
import com.huawei.hiai.asr.batchrecognize.net.apiresponses.BatchBaseResponse;

import io.reactivex.functions.Function;

import java.util.Optional;

/**
 * Unwraps a server envelope: a non-zero code is thrown as BatchRecognizeException(code), so it
 * reaches the client as that error; success gives the payload, empty if there is none.
 *
 * @param <T> payload type
 */
public class BatchResponseTransformer<T> implements Function<BatchBaseResponse<T>, Optional<T>> {
    @Override
    public Optional<T> apply(BatchBaseResponse<T> response) {
        if (response == null) {
            throw new BatchRecognizeException(14, "empty response");
        }
        if (response.getCode() != 0) {
            throw new BatchRecognizeException(response.getCode(), response.getMessage());
        }
        return Optional.ofNullable(response.getContext());
    }
}
