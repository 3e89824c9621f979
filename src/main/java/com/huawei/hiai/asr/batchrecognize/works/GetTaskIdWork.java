/*
 * Obtains the server task id for a job. The first element of the API response supplies the id,
 * either read directly or, on OEM builds, parsed from a JSON retData field. The id is stored on
 * the spec and the state moves to GETTASKIDWORK. On completion the file at the spec's path is
 * deleted and state event 3 is sent, unless parsing failed.
 */
package com.huawei.hiai.asr.batchrecognize.works;

import com.google.gson.JsonSyntaxException;
import com.huawei.hiai.asr.batchrecognize.db.BatchRecSpecDao;
import com.huawei.hiai.asr.batchrecognize.db.State;
import com.huawei.hiai.asr.batchrecognize.env.Environment;
import com.huawei.hiai.asr.batchrecognize.event.BatchStateEvent;
import com.huawei.hiai.asr.batchrecognize.log.Log;
import com.huawei.hiai.asr.batchrecognize.net.apiresponses.BatchBaseResponseContext;
import com.huawei.hiai.asr.batchrecognize.net.apiresponses.RetData;
import com.huawei.hiai.asr.batchrecognize.util.ProductUtil;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class GetTaskIdWork extends BaseBatchWork {
    private static final String TAG = "BaseGetTaskIdWork";

    /**
     * Set when retData cannot be parsed; it makes handleComplete skip the file deletion, the event
     * and the SUCCESS status.
     */
    private boolean taskIdParseFailed;

    @Override
    protected void work() {
        // Cleared at the start of each run, including a token-expiry re-run, so an earlier parse
        // failure does not block completion.
        taskIdParseFailed = false;
        apiClient.taskId(batchRecSpec, data)
                .map(futureResponse -> futureResponse.get().get(0))
                .blockingSubscribe(this::handleOnNext, this::handleError, this::handleComplete);
    }

    @Override protected boolean prepare() {
        if (listener == null) {
            Log.e(TAG, "listener is null ");
            return false;
        }

        if (batchRecSpec == null) {
            listener.onError(12, uri);
            return false;
        }

        return true;
    }

    private void handleOnNext(BatchBaseResponseContext result) {
        // A null result still advances the state and keeps whatever task id the spec already had.
        if (result != null) {
            if (ProductUtil.isOemProduct()) {
                try {
                    RetData retData = Environment.getInstance().getGson()
                            .fromJson(result.getRetData(), RetData.class);
                    if (retData != null) {
                        batchRecSpec.setTaskId(retData.getAsrTaskId());
                    }
                } catch (JsonSyntaxException exception) {
                    Log.e(TAG, "retData json syntax exception.");
                    // After a parse failure the listener gets error 14 and the state does not
                    // advance.
                    listener.onError(14, uri);
                    taskIdParseFailed = true;
                    return;
                }
            } else {
                batchRecSpec.setTaskId(result.getAsrTaskId());
            }
        }
        batchRecSpec.setState(State.GETTASKIDWORK);
        BatchRecSpecDao.updateBatchRecSpec(batchRecSpec);
        Log.d(TAG, "asrTaskId : " + batchRecSpec.getTaskId());
    }

    @Override
    protected void handleComplete() {
        if (taskIdParseFailed) {
            return;
        }
        // Deletes the file named by the spec's path once the task-id stream completes without a
        // parse failure.
        FileUtils.deleteQuietly(new File(batchRecSpec.getPath()));
        BatchStateEvent batchStateEvent = new BatchStateEvent(3, batchRecSpec.getState(),
                uri);
        listener.onEvent(3, environment.getGson().toJson(batchStateEvent));
        super.handleComplete();
    }
}
