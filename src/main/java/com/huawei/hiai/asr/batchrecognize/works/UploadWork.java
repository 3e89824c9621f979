/*
 * Gets an upload URL for one split file, stores the returned envelope on the split, then uploads
 * the split, blocking the calling thread until the chain ends.
 */
package com.huawei.hiai.asr.batchrecognize.works;

import com.huawei.hiai.asr.batchrecognize.db.SplitFile;
import com.huawei.hiai.asr.batchrecognize.util.transformers.BatchResponseTransformer;

import java.io.IOException;
import java.util.Optional;

public class UploadWork extends BaseUploadWork {
    @Override
    void doUpload(SplitFile splitFile) throws IOException {
        // Lambdas cannot assign local variables, so the error is kept in a one-element array.
        // Optional::get throws NoSuchElementException on an empty result, which is rethrown as a
        // RuntimeException. IOExceptions and RuntimeExceptions are rethrown as they are, and any
        // other Throwable is wrapped in an IOException.
        final Throwable[] failure = new Throwable[1];
        apiClient.getUploadUrl(splitFile, data, batchRecSpec)
            .map(new BatchResponseTransformer<>())
            .map(Optional::get)
            .doOnNext(envelope -> splitFile.setUrlEnvelope(envelope))
            .flatMap(envelope -> apiClient.upload(splitFile, data))
            .blockingSubscribe(result -> { }, throwable -> failure[0] = throwable);
        if (failure[0] instanceof IOException) {
            throw (IOException) failure[0];
        }
        if (failure[0] instanceof RuntimeException) {
            throw (RuntimeException) failure[0];
        }
        if (failure[0] != null) {
            throw new IOException(failure[0]);
        }
    }
}
