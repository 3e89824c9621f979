/*
 * Tells the server that all split uploads of a job are done. When a response arrives, the stored
 * state moves to ENDUPLOADWORK, which ResultManager requires before fetching results. The plain
 * and encrypted split files are then deleted in the background. On completion a state event 6 is
 * sent. Some server error codes also drop the job's database record before the shared error
 * handling runs.
 */
package com.huawei.hiai.asr.batchrecognize.works;

import android.util.Pair;

import com.huawei.hiai.asr.batchrecognize.db.BatchRecSpecDao;
import com.huawei.hiai.asr.batchrecognize.db.SplitFileDao;
import com.huawei.hiai.asr.batchrecognize.db.State;
import com.huawei.hiai.asr.batchrecognize.env.Environment;
import com.huawei.hiai.asr.batchrecognize.error.BatchRecognizeException;
import com.huawei.hiai.asr.batchrecognize.event.BatchStateEvent;
import com.huawei.hiai.asr.batchrecognize.log.Log;
import com.huawei.hiai.asr.batchrecognize.util.ProductUtil;

import io.reactivex.Flowable;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class EndUploadWork extends BaseBatchWork {
    private static final String TAG = "BaseEndUploadWork";

    @Override
    protected void work() {
        // Blocks until the end-upload call finishes, so status is set before call() returns.
        apiClient.endUpload(batchRecSpec, data).blockingSubscribe(this::handleOnNext, this::handleError,
                this::handleComplete);
    }

    @Override protected boolean prepare() {
        if (listener == null) {
            Log.e(TAG, "listener is null ");
            return false;
        }

        if (batchRecSpec == null) {
            Log.e(TAG, "batchRecSpec is null ");
            listener.onError(12, uri);
            return false;
        }

        Log.i(TAG, "prepare success!");
        return true;
    }

    private <T> void handleOnNext(T result) {
        batchRecSpec.setState(State.ENDUPLOADWORK);
        BatchRecSpecDao.updateBatchRecSpec(batchRecSpec);

        // Deletion is not awaited; it runs on the environment's IO scheduler after the state has
        // already been saved.
        deleteTempFiles();
    }

    @Override
    protected void handleComplete() {
        // Sends whatever state is stored, so the event carries ENDUPLOADWORK only when
        // handleOnNext ran first.
        BatchStateEvent batchStateEvent = new BatchStateEvent(6, batchRecSpec
                .getState(), uri);
        listener.onEvent(6, environment.getGson().toJson(batchStateEvent));
        super.handleComplete();
    }

    @Override
    protected void handleError(Throwable throwable) {
        if (throwable instanceof BatchRecognizeException) {
            BatchRecognizeException exception = (BatchRecognizeException) throwable;
            // Code 20010, and code 20014 on OEM builds, delete the stored spec, so a later run
            // finds no spec and prepare reports error 12.
            if (exception.getCode() == 20010) {
                Log.i(TAG, "upload blocks differ from split count");
                BatchRecSpecDao.delete(uri);
            }
            if (ProductUtil.isOemProduct() && exception.getCode() == 20014) {
                Log.i(TAG, "hag charge failed");
                BatchRecSpecDao.delete(uri);
            }
        }

        super.handleError(throwable);
    }

    private void deleteTempFiles() {
        Flowable.fromIterable(SplitFileDao.getSplitFiles(uri))
                .map(f -> new Pair<>(f.getPath(), f.getEncryptPath()))
                .subscribeOn(Environment.getInstance().getIoScheduler())
                .subscribe(f -> {
                    // instanceof is false for null, so a split file without an encrypted path only
                    // has its plain file removed.
                    if (f.first instanceof String) {
                        String fpath = (String) f.first;
                        FileUtils.deleteQuietly(new File(fpath));
                    }
                    if (f.second instanceof String) {
                        String ofilePath = (String) f.second;
                        FileUtils.deleteQuietly(new File(ofilePath));
                    }
                });
    }
}
