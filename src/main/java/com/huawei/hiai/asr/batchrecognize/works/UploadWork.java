package com.huawei.hiai.asr.batchrecognize.works;

import com.huawei.hiai.asr.batchrecognize.db.SplitFile;
import com.huawei.hiai.asr.batchrecognize.util.transformers.BatchResponseTransformer;

import java.io.IOException;
import java.util.Optional;

public class UploadWork extends BaseUploadWork {
    @Override
    void doUpload(SplitFile splitFile) throws IOException {
        apiClient.getUploadUrl(splitFile, data, batchRecSpec)
            .map(new BatchResponseTransformer<>())
            .map(Optional::get)
            .doOnNext(envelope -> splitFile.setUrlEnvelope(envelope))
            .flatMap(envelope -> apiClient.upload(splitFile, data))
            .blockingSubscribe();
    }
}
