/*
 * Removes a task's staged directory under the app files directory, along with its UploadFileDao
 * and SplitFileDao records, and always returns 0.
 */
package com.huawei.hms.mlsdk.aft.work;

import com.huawei.hms.mlsdk.aft.database.SplitFileDao;
import com.huawei.hms.mlsdk.aft.database.UploadFileDao;
import com.huawei.hms.mlsdk.aft.util.FileUtil;
import com.huawei.hms.mlsdk.aft.util.Logger;

import java.io.File;

/**
 * File destroy
 */

public class DestroyWork extends WorkBase {

    @Override
    protected int work() {
        Logger.info("DestroyWork", "work: ");

        // 删除文件
        FileUtil.deleteFile(new File(context.getFilesDir().getAbsolutePath()
                + File.separator + task.getTaskId()));

        // 数据库记录删除
        UploadFileDao.deleteByTaskNum(task.getTaskId());
        // Both record tables are cleared by the same task id that names the directory.
        SplitFileDao.deleteByTaskNum(task.getTaskId());
        return 0;
    }
}
