/*
 * Uploads a task's stored blocks one at a time. For each block it re-encrypts the block file with
 * the task's secret key and requests upload metadata for the encrypted file. It then sends the
 * file to the returned URL and commits the block, reporting progress. A failed step reports its
 * own error through the listener and the loop moves on to the next block, so per-block failures do
 * not change the result. Block rows are saved with status 0 once a block id is known and with
 * status 1 after commit. The task's finished flag is the stop signal: it is checked before each
 * block and after each commit.
 */
package com.huawei.hms.mlsdk.aft.work;

import com.google.gson.Gson;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongAftBlockRequest;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongAftBlockUploadMeta;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongAftBlockUploadMetaResponse;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongAftBlockUploadRequest;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongAftBlockUploadResponse;
import com.huawei.hms.mlsdk.aft.cloud.bo.MetaInfo;
import com.huawei.hms.mlsdk.aft.database.SplitFileDao;
import com.huawei.hms.mlsdk.aft.database.SplitFileRecord;
import com.huawei.hms.mlsdk.aft.database.UploadFileDao;
import com.huawei.hms.mlsdk.aft.util.AftTaskIdGenerator;
import com.huawei.hms.mlsdk.aft.util.FileUtil;
import com.huawei.hms.mlsdk.aft.util.HashUtil;
import com.huawei.hms.mlsdk.aft.util.Logger;
import com.huawei.hms.mlsdk.aft.net.RemoteClient;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;

public class UploadWork extends WorkBase {

    /**
     * Blocks stored for the current task, loaded fresh on every call to work().
     */
    private List<SplitFileRecord> blocks;

    /**
     * Returns 0 when the task is already finished, when there are no blocks, or when the loop
     * ends. Returns -1 when retries run out or the finished flag stops the loop.
     */
    @Override
    protected int work() {
        Logger.debug("UploadWork", "work: ");
        if (task.getFinished()) {
            return 0;
        }

        blocks = SplitFileDao.listByTaskNum(task.getTaskId());
        // The retry count is decremented before it is compared, so a count of 4 (as set on resume)
        // gives three paused passes that still upload, and the fourth pass reaches 0, clears the
        // paused flag, reports 11113 and uploads nothing.
        if (task.getPaused()) {
            int retryCount = task.getRetryCount();
            task.setRetryCount(--retryCount);
            if (retryCount == 0) {
                task.setPaused(false);

                if (listener != null) {
                    listener.onError(task.getTaskId(), 11113, "");
                }

                return -1;
            }
        }

        return uploadBlocks(blocks);
    }

    private int uploadBlocks(List<SplitFileRecord> blocks) {
        if (blocks == null || blocks.isEmpty()) {
            return 0;
        }

        // uploadRecord is a shared field. If a row exists for this task, it is marked status 2
        // before any block is sent.
        uploadRecord = UploadFileDao.getByTaskNum(task.getTaskId());

        if (uploadRecord != null) {
            uploadRecord.setStatus(2);
            UploadFileDao.save(uploadRecord);
        }

        for (SplitFileRecord block: blocks) {
            Logger.info("UploadWork", "handleSpiltFiles isPause: " + task.getFinished());
            // Checking before each block lets a pause or cancel that arrives between blocks stop
            // the loop and report event 2 without touching the next block.
            if (task.getFinished()) {
                if (listener != null) {
                    listener.onEvent(task.getTaskId(), 2, "");
                }

                return -1;
            }

            long startTime = System.currentTimeMillis();
            // Removes any encrypted copy left by an earlier pass, so the encryption below writes a
            // fresh file.
            FileUtil.deleteFile(new File(block.getEncryptPath()));
            int ret = AftTaskIdGenerator.encryptFile(block.getBlockPath(), block.getEncryptPath(), task.getSecretKey());
            Logger.debug("UploadWork", " encryptFile spendTime:" + (System.currentTimeMillis() - startTime));
            // An encryption failure skips the block with only a log entry; no listener error is
            // raised here.
            if (ret != 0) {
                Logger.error("UploadWork", "ascEncryptFile failed: ");
                continue;
            }

            // Each of the three steps below reports its own listener error, so the loop only skips
            // to the next block.
            LongAftBlockUploadMetaResponse uploadUrlRes = requestUploadMeta(block);
            if (checkMetaResponse(uploadUrlRes) != 0) {
                continue;
            }
            if (uploadToUrl(uploadUrlRes, block) != 0) {
                continue;
            }

            if (commitBlock(block) != 0) {
                continue;
            }

            // Checked again after the commit so a stop requested during the network calls takes
            // effect before the next block starts.
            if (task.getFinished()) {
                if (listener != null) {
                    listener.onEvent(task.getTaskId(), 2, "");
                }

                return -1;
            }
        }

        // 0 is returned even if some blocks were skipped, so the caller cannot tell from this
        // value whether every block went up.
        return 0;
    }

    /**
     * Builds the request from the encrypted file rather than the plain block, so its length and
     * both hashes describe the bytes that will actually be uploaded.
     */
    private LongAftBlockUploadMetaResponse requestUploadMeta(SplitFileRecord block) {
        File chunk = new File(block.getEncryptPath());
        LongAftBlockRequest uploadUrlRequest = new LongAftBlockRequest();
        uploadUrlRequest.setTaskId(task.getRemoteTaskId());
        uploadUrlRequest.setBlockNo(block.getBlockNo());
        uploadUrlRequest.setBlockLength(chunk.length());
        // Each block claims an equal share of the audio: with an audio length of 600 and 4 blocks,
        // every request sends 150.
        uploadUrlRequest.setAudioLength(task.getAudioLength() / task.getBlockCount());

        String blockHash = HashUtil.getFileHash(chunk, HashUtil.HashAlgorithm.SHA256);
        // NO_WRAP keeps the Base64 MD5 on a single line without a trailing newline.
        String blockMD5 = android.util.Base64.encodeToString(HashUtil.getFileMd5(chunk), android.util.Base64.NO_WRAP);
        uploadUrlRequest.setBlockHash(blockHash);
        uploadUrlRequest.setBlockMD5(blockMD5);

        return RemoteClient.getInstance().getUploadUrl(uploadUrlRequest);
    }

    /**
     * Checks run in order: a null response gives 11108, a code of "-1" gives 11106, and a
     * three-character code is treated as an HTTP status (401 gives 11116, others 11108 with the
     * code). A four-character code gives 11113 with the code. A null code or any other length
     * counts as success, e.g. "503" gives 11108 with "503" and "1001" gives 11113.
     */
    private int checkMetaResponse(LongAftBlockUploadMetaResponse response) {
        if (response == null) {
            Logger.error("UploadWork", "checkResponse error: response result is null");
            if (listener != null) {
                listener.onError(task.getTaskId(), 11108, "");
            }
            return -1;
        }
        if ("-1".equals(response.getRetCode())) {
            Logger.error("UploadWork", "checkResponse error: header invalidate ");
            if (listener != null) {
                listener.onError(task.getTaskId(), 11106, "");
            }
            return -1;
        }
        if (response.getRetCode() != null && response.getRetCode().length() == 3) {
            Logger.error("UploadWork", "checkResponse error: net connect failed ");
            if (listener != null) {
                if ("401".equals(response.getRetCode())) {
                    listener.onError(task.getTaskId(), 11116, "");
                } else {
                    listener.onError(task.getTaskId(), 11108, response.getRetCode());
                }
            }
            return -1;
        }
        if (response.getRetCode() != null && response.getRetCode().length() == 4) {
            Logger.error("UploadWork", "checkGetUrlResponse ERR_SERVICE_UNAVAILABLE retCode: "
                    + response.getRetCode() + " Msg: " + response.getRetMsg());
            if (listener != null) {
                listener.onError(task.getTaskId(), 11113, response.getRetCode());
            }
            return -1;
        }

        return 0;
    }

    private int uploadToUrl(LongAftBlockUploadMetaResponse metaResponse, SplitFileRecord record) {
        LongAftBlockUploadMeta meta = metaResponse.getResult();
        if (meta == null) {
            if (listener != null) {
                listener.onError(task.getTaskId(), 11113, "");
            }
            return -1;
        }

        // Status "1" returns success without sending the file, so the block goes straight to
        // commit using the block id already held in the record.
        if ("1".equals(meta.getStatus())) {
            return 0;
        }

        MetaInfo metaInfo = new Gson().fromJson(meta.getMeta(), MetaInfo.class);
        // The block id is stored with status 0 before the transfer, so it stays in the database
        // even if the upload below fails.
        record.setBlockId(meta.getBlockId());
        record.setStatus(0);
        SplitFileDao.save(record);

        int ret;
        // A "PUT" method selects the first form of uploadFile. Any other method, including null,
        // selects the second.
        if ("PUT".equals(metaInfo.getMethod())) {
            ret = RemoteClient.getInstance().uploadFile(true, metaInfo.getUrl(), metaInfo.getHeaders(), record.getEncryptPath());
        } else {
            ret = RemoteClient.getInstance().uploadFile(false, metaInfo.getUrl(), metaInfo.getHeaders(), record.getEncryptPath());
        }
        // Only exactly 200 counts as success, so a 204 reply reports 11108 with "204". A 401 reply
        // reports 11116 instead.
        if (ret != HttpURLConnection.HTTP_OK) {
            Logger.error("UploadWork", "uploadSplitFile failed ");
            if (listener != null) {
                if (ret == 401) {
                    listener.onError(task.getTaskId(), 11116, "");
                } else {
                    listener.onError(task.getTaskId(), 11108, String.valueOf(ret));
                }
            }
            return -1;
        }

        return 0;
    }

    /**
     * Progress is reported only after the commit passes its check, and the block is marked status
     * 1 after that.
     */
    private int commitBlock(SplitFileRecord record) {
        LongAftBlockUploadRequest commitRequest = new LongAftBlockUploadRequest();
        commitRequest.setBlockId(record.getBlockId());
        commitRequest.setBlockNo(record.getBlockNo());
        commitRequest.setTaskId(task.getRemoteTaskId());

        LongAftBlockUploadResponse endBlockUploadResponse = RemoteClient.getInstance().endBlockUpload(commitRequest);
        int ret = checkCommitResponse(endBlockUploadResponse);
        if (ret != 0) {
            return ret;
        }

        if (listener != null) {
            // Progress is the block number over the block count in percent: block 3 of 4 gives
            // 75.0, block 1 of 3 gives about 33.33.
            listener.onUploadProgress(task.getTaskId(), (double) (record.getBlockNo() * 100) / task.getBlockCount(), null);
        }

        Logger.debug("UploadWork", "getBlockNo:" + record.getBlockNo() + " getBlockCount:" + task.getBlockCount());
        record.setStatus(1);
        SplitFileDao.save(record);
        return 0;
    }

    /**
     * Applies the same order of checks and the same error codes as checkMetaResponse, to the
     * commit reply.
     */
    private int checkCommitResponse(LongAftBlockUploadResponse commitResponse) {
        if (commitResponse == null) {
            Logger.error("UploadWork", "checkResponse error: response result is null");
            if (listener != null) {
                listener.onError(task.getTaskId(), 11108, "");
            }
            return -1;
        }
        if ("-1".equals(commitResponse.getRetCode())) {
            Logger.error("UploadWork", "checkResponse error: header invalidate ");
            if (listener != null) {
                listener.onError(task.getTaskId(), 11106, "");
            }
            return -1;
        }
        if (commitResponse.getRetCode() != null && commitResponse.getRetCode().length() == 3) {
            Logger.error("UploadWork", "checkResponse error: net connect failed ");
            if (listener != null) {
                if ("401".equals(commitResponse.getRetCode())) {
                    listener.onError(task.getTaskId(), 11116, "");
                } else {
                    listener.onError(task.getTaskId(), 11108, commitResponse.getRetCode());
                }
            }
            return -1;
        }
        if (commitResponse.getRetCode() != null && commitResponse.getRetCode().length() == 4) {
            Logger.error("UploadWork", "checkResponse error: connect service failed retCode: "
                    + commitResponse.getRetCode() + " Msg: " + commitResponse.getRetMsg());
            if (listener != null) {
                listener.onError(task.getTaskId(), 11113, commitResponse.getRetCode());
            }
            return -1;
        }
        return 0;
    }
}
