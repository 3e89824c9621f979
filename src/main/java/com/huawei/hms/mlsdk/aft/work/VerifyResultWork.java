/*
 * Ends the upload of a remote task and acts on the server's verdict. When every block verifies,
 * the local record is marked status 3, the block records are deleted and the task's folder under
 * the app files directory is removed. When verification fails, only the blocks the server lists
 * are reset to status 0 and the task is paused, so a later run can upload them again. Unlike
 * StartUploadWork, errors here are reported to the listener without cleaning up the task.
 */
package com.huawei.hms.mlsdk.aft.work;

import com.huawei.hms.mlsdk.aft.cloud.bo.LongAftBlockUploadResult;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongAftUploadRequest;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongAftUploadResponse;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongAftUploadResult;
import com.huawei.hms.mlsdk.aft.database.SplitFileDao;
import com.huawei.hms.mlsdk.aft.database.SplitFileRecord;
import com.huawei.hms.mlsdk.aft.database.UploadFileDao;
import com.huawei.hms.mlsdk.aft.net.RemoteClient;
import com.huawei.hms.mlsdk.aft.util.FileUtil;
import com.huawei.hms.mlsdk.aft.util.Logger;

import java.io.File;
import java.util.List;

/**
 * Ends the upload and fetches the block verification result from the server.
 */
public class VerifyResultWork extends WorkBase {
    /**
     * Returns 0 when verified, -2 when blocks were reset for another upload, and -1 for a finished
     * task, a bad response, a missing result or an empty block list.
     */
    @Override
    protected int work() {
        Logger.info("EndAllWork", "work: ");
        // The finished flag means paused or cancelled: the upload is not ended, and the task is
        // not reported as completed.
        if (task.getFinished()) {
            return -1;
        }

        LongAftUploadRequest request = new LongAftUploadRequest();
        request.setTaskId(task.getRemoteTaskId());
        // The end request carries only the remote task id, which must already be set on the task.
        LongAftUploadResponse response = RemoteClient.getInstance().endUpload(request);

        int ret = checkResponse(response);
        if (ret != 0) {
            return ret;
        }
        LongAftUploadResult endAllTaskResult = response.getResult();
        if (endAllTaskResult == null) {
            if (listener != null) {
                listener.onError(task.getTaskId(), 11113, "");
            }
            return -1;
        }

        boolean verifyResult = endAllTaskResult.getVerifyResult();
        Logger.info("EndAllWork", "getVerifyResult result: " + verifyResult);
        if (verifyResult) {
            // The record is looked up by the local task id; if it is missing, the status is not
            // saved, but the block records and folder are still removed.
            uploadRecord = UploadFileDao.getByTaskNum(task.getTaskId());
            if (uploadRecord != null) {
                uploadRecord.setStatus(3);
                UploadFileDao.save(uploadRecord);
            }
            SplitFileDao.deleteByTaskNum(task.getTaskId());
            FileUtil.deleteFile(
                new File(context.getFilesDir().getAbsolutePath() + File.separator + task.getTaskId()));
        } else {

            // A failed verification without a block list leaves nothing to reset, so it is
            // reported as 11113 and returns -1 without pausing.
            List<LongAftBlockUploadResult> blocksResult = endAllTaskResult.getBlockResults();
            if (blocksResult == null || blocksResult.isEmpty()) {
                Logger.error("EndAllWork", "blockResults null or empty ");

                if (listener != null) {
                    listener.onError(task.getTaskId(), 11113, "");
                }

                return -1;
            }
            // Blocks that failed verification are reset so they get uploaded again.
            for (LongAftBlockUploadResult blockUploadResult : blocksResult) {

                // A block id with no local record is skipped without error.
                SplitFileRecord splitFileDb =
                    SplitFileDao.getByBlockId(blockUploadResult.getBlockId());
                if (splitFileDb != null) {
                    splitFileDb.setStatus(0);
                    SplitFileDao.save(splitFileDb);
                }
            }
            // Pausing with -2 instead of -1 separates a retryable verification failure from the
            // errors above.
            task.setPaused(true);
            return -2;
        }
        return 0;
    }

    /**
     * Reports an error to the listener if the response is missing or carries an error code.
     *
     * @param response response of the end upload request
     * @return 0 if the response can be used, -1 otherwise
     */
    private int checkResponse(LongAftUploadResponse response) {
        // The four-character check runs before the three-character one, but the lengths never
        // overlap; "401" reports 11116 and any other three-character code reports 11108 with the
        // code.
        if (response == null) {
            Logger.error("EndAllWork", "checkResponse error: response is null");
            if (listener != null) {
                listener.onError(task.getTaskId(), 11108, "");
            }
            return -1;
        } else if ("-1".equals(response.getRetCode())) {
            Logger.error("EndAllWork", "checkResponse error: header invalidate ");
            if (listener != null) {
                listener.onError(task.getTaskId(), 11106, "");
            }
            return -1;
        } else if (response.getRetCode() != null && response.getRetCode().length() == 4) {
            Logger.error("EndAllWork", "checkResponse error: connect service failed retCode: "
                + response.getRetCode() + " Msg: " + response.getRetMsg());
            if (listener != null) {
                listener.onError(task.getTaskId(), 11113,
                    response.getRetCode());
            }
            return -1;

        } else if (response.getRetCode() != null && response.getRetCode().length() == 3) {
            Logger.error("EndAllWork", "checkResponse error: net connect failed ");
            if (listener != null) {
                if ("401".equals(response.getRetCode())) {
                    listener.onError(task.getTaskId(), 11116, "");
                } else {
                    listener.onError(task.getTaskId(), 11108,
                        response.getRetCode());
                }
            }
            return -1;
        }
        return 0;
    }
}
