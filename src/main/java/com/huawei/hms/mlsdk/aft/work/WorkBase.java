/*
 * Shared base for task steps. Each step holds the context captured from AftEnvironment at
 * construction, plus a listener and a task set through setters; subclasses override work, which
 * returns 0 by default. The three cleanup helpers differ only in how they pick tasks: expired
 * records, records for a given URI, or a single task id.
 */
package com.huawei.hms.mlsdk.aft.work;

import android.content.Context;

import com.huawei.hms.mlsdk.aft.cloud.MLRemoteAftListener;
import com.huawei.hms.mlsdk.aft.net.AftEnvironment;
import com.huawei.hms.mlsdk.aft.database.SplitFileDao;
import com.huawei.hms.mlsdk.aft.database.UploadFileDao;
import com.huawei.hms.mlsdk.aft.database.UploadFileRecord;
import com.huawei.hms.mlsdk.aft.util.FileUtil;

import java.io.File;
import java.util.List;

/**
 * Base of the task steps. Each task's files live under files/<taskNum>. Cleanup removes the
 * directory, the UploadFileDao record and the SplitFileDao records together, so none of them
 * outlives the others.
 */
public class WorkBase {
    protected Context context;

    /**
     * Filled in by subclasses such as ConvertWork.recordTask, and null until then.
     */
    protected UploadFileRecord uploadRecord;

    protected MLRemoteAftListener listener;

    protected AftTaskInfo task;

    /**
     * The context is read only once, here, so AftEnvironment must already hold it when a step is
     * constructed.
     */
    public WorkBase() {
        this.context = AftEnvironment.getInstance().getContext();
    }

    protected int work() {
        return 0;
    }

    public void setListener(MLRemoteAftListener listener) {
        this.listener = listener;
    }

    public void setTask(AftTaskInfo task) {
        this.task = task;
    }

    protected void cleanupAll() {
        List<UploadFileRecord> fileRecords = UploadFileDao.listExpired();
        // An empty list returns early; otherwise each expired task is removed the same way as in
        // cleanupTask.
        if (fileRecords.isEmpty()) {
            return;
        }
        for (UploadFileRecord fileRecord : fileRecords) {
            FileUtil.deleteFile(new File(context.getFilesDir().getAbsolutePath() + File.separator
                    + fileRecord.getTaskNum()));

            UploadFileDao.deleteByTaskNum(fileRecord.getTaskNum());
            SplitFileDao.deleteByTaskNum(fileRecord.getTaskNum());
        }
    }

    /**
     * Selects tasks whose record has the given URI, so resubmitting a source drops its earlier
     * copies.
     */
    protected void cleanupMatching(String uri) {
        List<UploadFileRecord> fileRecords = UploadFileDao.listByUri(uri);
        if (fileRecords.isEmpty()) {
            return;
        }
        for (UploadFileRecord fileRecord : fileRecords) {
            FileUtil.deleteFile(new File(context.getFilesDir().getAbsolutePath() + File.separator + fileRecord.getTaskNum()));
            UploadFileDao.deleteByTaskNum(fileRecord.getTaskNum());
            SplitFileDao.deleteByTaskNum(fileRecord.getTaskNum());
        }
    }

    protected void cleanupTask(String taskId) {
        FileUtil.deleteFile(new File(context.getFilesDir().getAbsolutePath() + File.separator + taskId));
        UploadFileDao.deleteByTaskNum(taskId);
        SplitFileDao.deleteByTaskNum(taskId);
    }
}
