/*
 * Uploads the not-yet-uploaded split files of a job one at a time. Each file is encrypted with a
 * fresh key into a sibling '_encrypt' file and handed to the subclass's doUpload. It is then
 * marked uploaded and persisted together with the running byte total, and a progress event is
 * sent. Beforehand, prepare() requires a listener, a stored spec and existing split files, and
 * clears leftover encrypted copies. When the stream ends, the job state moves to UPLOADWORK and a
 * state event follows.
 */
package com.huawei.hiai.asr.batchrecognize.works;

import com.huawei.hiai.asr.batchrecognize.db.BatchRecSpecDao;
import com.huawei.hiai.asr.batchrecognize.db.SplitFile;
import com.huawei.hiai.asr.batchrecognize.db.SplitFileDao;
import com.huawei.hiai.asr.batchrecognize.db.State;
import com.huawei.hiai.asr.batchrecognize.event.BatchStateEvent;
import com.huawei.hiai.asr.batchrecognize.event.BatchUploadEvent;
import com.huawei.hiai.asr.batchrecognize.log.Log;
import com.huawei.hiai.asr.batchrecognize.util.CipherUtil;
import com.huawei.hiai.asr.batchrecognize.util.FileUtil;
import com.huawei.hiai.asr.batchrecognize.util.ProductUtil;

import io.reactivex.Flowable;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.io.FileUtils;

public abstract class BaseUploadWork extends BaseBatchWork {
    private static final String TAG = "BaseUploadWork";

    /**
     * Running total of uploaded bytes, seeded from the stored spec so that a resumed job continues
     * its count.
     */
    private long uploadedSize = 0;

    @Override
    protected void work() {
        super.work();
        uploadedSize = batchRecSpec.getUpLoadedSize();
        // blockingSubscribe runs on the calling thread; an IOException thrown by handleOnNext
        // cancels the remaining files and goes to handleError.
        Flowable.fromIterable(SplitFileDao.getUnUploadFiles(uri))
                .blockingSubscribe(this::handleOnNext, this::handleError, this::handleComplete);
    }

    private void handleOnNext(SplitFile splitFile) throws IOException {
        // A new key per split file, set on the record together with the task id so that
        // updateSplitFile saves both.
        final String key = CipherUtil.generateKey();
        splitFile.setKey(key);
        splitFile.setTaskId(batchRecSpec.getTaskId());
        String encryptPath = encryptFile(key, splitFile.getPath());
        splitFile.setEncryptPath(encryptPath);

        doUpload(splitFile);

        // Grows by the length of each uploaded split file.
        uploadedSize += new File(splitFile.getPath()).length();
        // The total grows by the plain file's length, not the encrypted copy's: with 1000 bytes
        // stored and a 500-byte split, 1500 is saved and reported.
        splitFile.setIsUpload(1);
        batchRecSpec.setUpLoadedSize(uploadedSize);

        // Each file's flag and the total are written before the next file starts, so a failure
        // partway leaves the earlier files recorded as uploaded.
        SplitFileDao.updateSplitFile(splitFile);
        BatchRecSpecDao.updateBatchRecSpec(batchRecSpec);
        if (listener != null) {
            BatchUploadEvent event;
            // Progress event 4 carries the job's total file length and the bytes uploaded so far.
            event = new BatchUploadEvent(4, State.UPLOADING, data.getUri(),
                    batchRecSpec.getFileLength(), uploadedSize);
            listener.onEvent(4,
                    environment.getGson().toJson(event));
        }
        Log.d(TAG, "upload split file end!");
    }

    abstract void doUpload(SplitFile splitFile) throws IOException;

    @Override protected boolean prepare() {
        if (listener == null) {
            Log.e(TAG, "listener is null ");
            return false;
        }

        if (batchRecSpec == null) {
            listener.onError(12, uri);
            return false;
        }

        List<SplitFile> unUploadFiles = SplitFileDao.getUnUploadFiles(uri);
        // An empty list returns false without calling the listener, so call() reports FAILURE with
        // no error callback.
        if ((unUploadFiles == null) || (unUploadFiles.size() == 0)) {
            Log.w(TAG, "no files to upload ");
            return false;
        }

        for (SplitFile file : unUploadFiles) {
            File uploadFile = new File(file.getPath());
            if (!uploadFile.exists()) {
                listener.onError(1, uri);
                return false;
            }
            // Removes any encrypted copy left by an earlier attempt so that no stale encrypted
            // files remain.
            String encodeFilePath = file.getPath() + "_encrypt";
            FileUtils.deleteQuietly(new File(encodeFilePath));
        }

        return true;
    }

    @Override
    protected void handleComplete() {
        batchRecSpec.setState(State.UPLOADWORK);
        BatchRecSpecDao.updateBatchRecSpec(batchRecSpec);
        BatchStateEvent batchStateEvent = new BatchStateEvent(5, batchRecSpec.getState(),
                uri);
        listener.onEvent(5, environment.getGson().toJson(batchStateEvent));
        super.handleComplete();
    }

    private String encryptFile(String key, String infile) throws IOException {
        String outFile = infile + "_encrypt";
        // The stream is opened before the read, so a read failure still reaches the finally block,
        // which closes it.
        OutputStream outStream = FileUtils.openOutputStream(new File(outFile));
        File file = new File(infile);
        long encryptStartTime = System.currentTimeMillis();
        try {
            if (ProductUtil.isOemProduct()) {
                // The whole split file is read into memory as one array. On OEM builds it is
                // written unchanged; otherwise it passes through CipherUtil.encrypt with the given
                // key.
                Flowable.just(FileUtils.readFileToByteArray(file))
                        .doOnError(error -> FileUtil.closeStream(outStream))
                        .blockingForEach(outStream::write);
            } else {
                Flowable.just(FileUtils.readFileToByteArray(file)).map(b -> CipherUtil.encrypt(key, b))
                        .doOnError(error -> FileUtil.closeStream(outStream))
                        .blockingForEach(outStream::write);
            }
        } finally {
            FileUtil.closeStream(outStream);
        }
        long encryptEndTime = System.currentTimeMillis();
        Log.i(TAG,
                "file length is" + file.length() + ", and encryptFile cost time is: " + (encryptEndTime
                        - encryptStartTime) + "ms");
        return outFile;
    }
}
