package com.huawei.hiai.asr.batchrecognize.works;

import com.huawei.hiai.asr.batchrecognize.batch.IBatchRecognizeListenerLocal;

/**
 * One step of the batch pipeline, run by WorkManager.
 */
public abstract class BaseWork {
    protected abstract void work();

    protected abstract void handleError(Throwable throwable);

    protected abstract void handleComplete();

    public abstract void setData(TaskData data);

    public abstract void setListener(IBatchRecognizeListenerLocal listener);

    public abstract TaskData getData();

    /**
     * @return true when the stored record shows this step already done
     */
    public abstract boolean hasExecuted();
}
