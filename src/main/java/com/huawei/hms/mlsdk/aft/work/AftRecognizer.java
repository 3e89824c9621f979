/*
 * Sends audio to a remote recognition service and reports outcomes through an MLRemoteAftListener,
 * keyed by a generated task id. shortRecognize checks the language, then buildShortTask validates,
 * stages and reads the audio on a background task and posts it through RemoteClient. checkResponse
 * and the failure listener turn the reply or exception into onResult or an onError code.
 * setFilePath polls a long task that was uploaded earlier: it checks the UploadFileDao record,
 * fetches the result in the background with LongResultCall, and dispatchLongResponse turns the
 * reply into a partial or complete result and updates the record's status.
 */
package com.huawei.hms.mlsdk.aft.work;

import android.content.Context;
import android.net.Uri;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.mlkit.common.ha.HianalyticsLog;
import com.huawei.hms.mlkit.common.ha.HianalyticsLogProvider;
import com.huawei.hms.mlsdk.aft.cloud.MLRemoteAftListener;
import com.huawei.hms.mlsdk.aft.cloud.MLRemoteAftResult;
import com.huawei.hms.mlsdk.aft.cloud.MLRemoteAftSetting;
import com.huawei.hms.mlsdk.aft.cloud.bo.AudioConfig;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongAftRequest;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongAftResponse;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongAftResult;
import com.huawei.hms.mlsdk.aft.cloud.bo.ShortAftResponse;
import com.huawei.hms.mlsdk.aft.net.AftEnvironment;
import com.huawei.hms.mlsdk.aft.core.AftException;
import com.huawei.hms.mlsdk.aft.net.RemoteClient;
import com.huawei.hms.mlsdk.aft.database.UploadFileDao;
import com.huawei.hms.mlsdk.aft.database.UploadFileRecord;
import com.huawei.hms.mlsdk.aft.data.UriUtil;
import com.huawei.hms.mlsdk.aft.util.AftTaskIdGenerator;
import com.huawei.hms.mlsdk.aft.util.AudioPropUtil;
import com.huawei.hms.mlsdk.aft.util.FileUtil;
import com.huawei.hms.mlsdk.aft.util.Logger;

import java.io.File;
import java.util.concurrent.Callable;

public class AftRecognizer {

    /**
     * Receives every result and error. It may be null; each report path checks it first, and
     * checkResponse relies on its caller having done so.
     */
    private MLRemoteAftListener listener;

    /**
     * Used for analytics logging, the app files directory and URI size and property lookups.
     */
    private Context context;

    public AftRecognizer(Context context) {
        this.context = context;
    }

    public void setListener(MLRemoteAftListener listener) {
        this.listener = listener;
    }

    /**
     * Recognizes a short audio file asynchronously.
     * @param uri uri
     * @param setting setting
     * @return taskId
     */
    public String shortRecognize(Uri uri, MLRemoteAftSetting setting) {

        // The id is returned even on early failure, so callers can match it to the onError
        // callback.
        String taskId = AftTaskIdGenerator.generate();

        //check languageCode
        if (!"zh".equals(setting.getLanguageCode())) {
            // Only the language code "zh" is accepted. Any other value reports 11102
            // synchronously, before any analytics or background work, and the id is returned.
            if (listener != null) {
                listener.onError(taskId, 11102, "");
            }
            return taskId;
        }

        // The analytics span covers only creating the background task: logEnd and
        // reportAndCancelTimer run as soon as buildShortTask returns, before the listeners below
        // are attached.
        HianalyticsLogProvider.getInstance().initTimer("MLKitAFT");
        HianalyticsLogProvider provider = HianalyticsLogProvider.getInstance();
        HianalyticsLog log = provider.logBegin(context, AftEnvironment.getInstance().getAppSetting())
                .setModuleName("MLKitAFT").setApiName("MLKitAFT").setApkVersion("1.0.4.300.003");
        Task<ShortAftResponse> responseTask = this.buildShortTask(uri, setting, taskId);
        provider.logEnd(log);
        HianalyticsLogProvider.getInstance().reportAndCancelTimer("MLKitAFT");

        responseTask.addOnSuccessListener(new OnSuccessListener<ShortAftResponse>() {
            @Override
            public void onSuccess(ShortAftResponse response) {
                Logger.info("AsyncTask", "shortRecognize uri success, taskId: " + taskId);

                if (listener != null) {
                    // checkResponse reports its own errors, so a false result just ends the
                    // callback.
                    if (!checkResponse(taskId, response)) {
                        return;
                    }

                    // Only the text is carried over, and the result is marked complete because a
                    // short request is answered in one reply.
                    MLRemoteAftResult result = new MLRemoteAftResult(response.getResult().getText());
                    result.setTaskId(taskId);
                    result.setComplete(true);
                    listener.onResult(taskId, result, null);

                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.info("AsyncTask", "shortRecognize uri failed, , taskId: " + taskId + " e.getMessage():" + e.getMessage());
                if (listener != null) {
                    // The error code is chosen by the exact AftException message thrown in
                    // buildShortTask. Any other exception, including ones from reading the file or
                    // the network call, reports 11108.
                    if ("convert failed".equals(e.getMessage())) {
                        listener.onError(taskId, 11101, "");
                    } else if ("short file too large".equals(e.getMessage())) {
                        listener.onError(taskId, 11103, "");
                    } else if ("audio duration too long".equals(e.getMessage())) {
                        listener.onError(taskId, 11104, "");
                    } else if ("file not exist".equals(e.getMessage())) {
                        listener.onError(taskId, 11105, "");
                    } else {
                        listener.onError(taskId, 11108, "");
                    }
                }
            }
        });

        return taskId;
    }

    /**
     * Validates a short reply, calling onError itself for each rejected case, and returns true
     * only when retCode is "0" and a result body exists. Codes are sorted by form: "-1" gives
     * 11106; any three-character code gives 11116 for "401", otherwise 11108 with the code as
     * detail; any four-character code gives 11111 with the code. For example, "503" becomes 11108
     * with detail "503", while "2001" becomes 11111.
     */
    private boolean checkResponse(String taskId, ShortAftResponse response) {
        if (response == null) {
            Logger.error("AsyncTask", "checkResponse error: response result is null");
            listener.onError(taskId, 11108, "");
            return false;
        }

        if ("-1".equals(response.getRetCode())) {
            Logger.error("AsyncTask", "checkResponse error: header invalidate ");
            listener.onError(taskId, 11106, "");
            return false;
        } else if (response.getRetCode() != null && response.getRetCode().length() == 3) {
            Logger.error("AsyncTask", "checkResponse error: net connect failed ");
            if ("401".equals(response.getRetCode())) {
                listener.onError(taskId, 11116, "");
            } else {
                listener.onError(taskId, 11108, response.getRetCode());
            }
            return false;
        } else if (response.getRetCode() != null && response.getRetCode().length() == 4) {
            Logger.error("AsyncTask", "checkResponse error: connect service failed retCode: " + response.getRetCode()
                    + " Msg: " + response.getRetMsg());
            listener.onError(taskId, 11111, response.getRetCode());
            return false;
        }

        // Reaching here means retCode is null or has some other length. Anything but "0" returns
        // false without notifying the listener.
        if (!"0".equals(response.getRetCode())) {
            return false;
        }

        if (response.getResult() == null) {
            listener.onError(taskId, 11108, "");
            return false;
        }

        return true;
    }

    /**
     * Runs on a background thread. Each check throws an AftException whose message shortRecognize
     * maps to an error code, so these messages must stay in step with that mapping.
     */
    private Task<ShortAftResponse> buildShortTask(Uri uri, MLRemoteAftSetting setting, String taskId) {

        return Tasks.callInBackground(new Callable<ShortAftResponse>() {
            @Override
            public ShortAftResponse call() throws Exception {
                String path = null;
                long fileLen;
                String scheme = uri.getScheme();
                // A URI with no scheme, or with the file scheme, is read as a plain path. Any
                // other scheme leaves path null, and its size is queried through UriUtil, where -1
                // means it could not be found.
                if (scheme == null) {
                    path = uri.getPath();
                } else if ("file".equals(scheme)) {
                    path = uri.getPath();
                    Logger.info("AsyncTask", "path: " + path);
                }
                if (path != null) {
                    File file = new File(path);
                    if (!file.exists()) {
                        throw new AftException("file not exist", 2);
                    }
                    fileLen = file.length();
                } else {
                    fileLen = UriUtil.getFileSize(context, uri.toString());
                    if (fileLen == -1) {
                        throw new AftException("file not exist", 2);
                    }
                }

                // The 8388608-byte (8 MiB) size limit is checked before the audio properties are
                // read.
                if (fileLen > 8388608L) {
                    throw new AftException("short file too large", 2);
                }

                String[] fileProp = AudioPropUtil.getAudioProps(context, uri);

                long fileLength = 0;
                AudioConfig audioConfig = new AudioConfig();
                try {
                    // The props array is read only when it has four entries. Index 0 equal to "-1"
                    // means the probe failed, index 3 is the encoding, index 2 the sample rate,
                    // and index 1 a length that is divided by 1000000 and rounded up. If the array
                    // has another size or a number does not parse, fileLength stays 0 and the
                    // limit below passes.
                    if (fileProp.length == 4) {
                        if ("-1".equals(fileProp[0])) {
                            throw new AftException("convert failed", 2);
                        }

                        audioConfig.setEncoding(fileProp[3]);
                        audioConfig.setSampleRate(Integer.parseInt(fileProp[2]));
                        fileLength = Long.parseLong(fileProp[1]);
                        // Example: "2500000" gives 2500000 % 1000000 = 500000, so the length
                        // becomes 2 + 1 = 3; "60000000" gives exactly 60, which is still allowed.
                        if (fileLength % 1000000 == 0) {
                            fileLength = fileLength / 1000000;
                        } else {
                            fileLength = fileLength / 1000000 + 1;
                        }
                    }
                } catch (NumberFormatException e) {
                    Logger.error("AsyncTask", "asyncShortRecognize Error:" + e.getMessage());
                }

                if (fileLength > 60L) {
                    throw new AftException("audio duration too long", 2);
                }

                // The file is staged under files/<taskId>. A failed mkdir or copy removes that
                // directory and is reported as "convert failed".
                String dir = context.getFilesDir().getAbsolutePath() + File.separator + taskId;
                int mkdirRet = FileUtil.createDir(dir);
                String taskPath = dir + File.separator + FileUtil.getFileName(uri.getEncodedPath());
                boolean copyRet = FileUtil.copyUriFile(uri.toString(), taskPath);

                if (mkdirRet != 0 || !copyRet) {
                    FileUtil.deleteFile(new File(dir));
                    throw new AftException("convert failed", 2);
                }

                audioConfig.setLanguageCode(setting.getLanguageCode());
                audioConfig.setEnablePunctuation(setting.isPunctuationEnabled());
                audioConfig.setEnableWordTimeOffset(setting.isTimeOffsetEnabled());

                // The bytes are read before the staging directory is deleted, so only the
                // in-memory copy is sent.
                byte[] fileData = FileUtil.readBytes(taskPath);
                FileUtil.deleteFile(new File(dir));
                return RemoteClient.getInstance().shortRecognize(fileData, audioConfig);
            }
        });
    }

    /**
     * Fetches the current result of a long task by its task number. The record must exist
     * (otherwise 11110) and have status 3 or higher (otherwise 11109). The background call then
     * uses the record's getTaskId() value; success goes to dispatchLongResponse and failure is
     * only logged.
     */
    public void setFilePath(String taskId) {

        UploadFileRecord uploadFileRecord = UploadFileDao.getByTaskNum(taskId);
        if (uploadFileRecord == null) {
            Logger.info("AsyncTask", "taskId not exist ");
            if (listener != null) {
                listener.onError(taskId, 11110, "");
            }
            return;
        }

        if (uploadFileRecord.getStatus() < 3) {
            Logger.info("AsyncTask", "taskId not uploaded ");
            if (listener != null) {
                listener.onError(taskId, 11109, "");
            }
            return;
        }

        setContentMd5(uploadFileRecord.getTaskId()).addOnSuccessListener(new OnSuccessListener<LongAftResponse>() {
            @Override
            public void onSuccess(LongAftResponse response) {
                Logger.info("AsyncTask", "getLongAftResult sucess, taskId:" + taskId);
                dispatchLongResponse(response, taskId);
            }
        }).addOnFailureListener(new LongFailureLogger(taskId));
    }

    /**
     * Failure handler for the long-result fetch. It only logs, so the listener receives nothing
     * when the request throws.
     */
    private static class LongFailureLogger implements OnFailureListener {
        private String taskId;

        public LongFailureLogger(String taskId) {
            this.taskId = taskId;
        }

        @Override
        public void onFailure(Exception e) {
            Logger.info("AsyncTask", "getLongAftResult taskId: " + taskId + " e.getMessage():" + e.getMessage());
        }
    }

    /**
     * Runs LongResultCall on a background thread and returns its task.
     */
    private Task<LongAftResponse> setContentMd5(String taskId) {

        return Tasks.callInBackground(new LongResultCall(taskId));
    }

    /**
     * Maps a long-task reply to callbacks and record status. With no listener it returns at once,
     * so the record is not updated either. "-1" and three-character codes are handled as in
     * checkResponse. A four-character code still yields an incomplete result when the reply's
     * retry flag is set; otherwise the record is set to status 5 and 11111 is reported. Code "0"
     * reports text and sentences, and sets status 4 once progress reaches 100. Other codes produce
     * no callback.
     */
    private void dispatchLongResponse(LongAftResponse response, String taskId) {
        if (listener == null) {
            return;
        }

        if (response == null) {
            Logger.error("AsyncTask", "checkResponse error: response result is null");
            listener.onError(taskId, 11108, "");
            return;
        }

        if ("-1".equals(response.getRetCode())) {
            Logger.error("AsyncTask", "checkResponse error: header invalidate ");
            listener.onError(taskId, 11106, "");
        } else if (response.getRetCode() != null && response.getRetCode().length() == 3) {
            Logger.error("AsyncTask", "checkResponse error: net connect failed: " + response.getRetCode());
            if ("401".equals(response.getRetCode())) {
                listener.onError(taskId, 11116, "");
            } else {
                listener.onError(taskId, 11108, response.getRetCode());
            }
        } else if (response.getRetCode() != null && response.getRetCode().length() == 4) {
            Logger.error("AsyncTask", "checkResponse error: connect service failed: " + response.getRetCode());
            LongAftResult longAftResult = response.getResult();
            if (longAftResult != null && longAftResult.isRetryFlag()) {
                MLRemoteAftResult remoteAftResult = new MLRemoteAftResult(taskId,
                        longAftResult.getText(), false, longAftResult.getSentences());
                listener.onResult(taskId, remoteAftResult, null);
            } else {
                UploadFileRecord uploadFileRecord = UploadFileDao.getByTaskNum(taskId);
                if (uploadFileRecord != null) {
                    uploadFileRecord.setStatus(5);
                    UploadFileDao.save(uploadFileRecord);
                }
                listener.onError(taskId, 11111, response.getRetCode());
            }
        } else if ("0".equals(response.getRetCode())) {
            LongAftResult longAftResult = response.getResult();
            if (longAftResult == null) {
                listener.onError(taskId, 11111, "");
                return;
            }
            // Progress counts as complete within 0.00001 of 100, so 100.0 completes while 99.99
            // yields a partial result.
            boolean isComplete = Math.abs(longAftResult.getProcess() - 100) < 0.00001;
            if (isComplete) {
                UploadFileRecord uploadFileRecord = UploadFileDao.getByTaskNum(taskId);
                if (uploadFileRecord != null) {
                    uploadFileRecord.setStatus(4);
                    UploadFileDao.save(uploadFileRecord);
                }
            }
            MLRemoteAftResult remoteAftResult = new MLRemoteAftResult(taskId,
                    longAftResult.getText(), isComplete, longAftResult.getSentences());
            listener.onResult(taskId, remoteAftResult, null);
        }
    }

    /**
     * Background body of the long-result fetch. It wraps the task id in a LongAftRequest and
     * returns RemoteClient's reply; any exception it throws fails the task.
     */
    private static class LongResultCall implements Callable<LongAftResponse> {
        private String taskId;

        public LongResultCall(String taskId) {
            this.taskId = taskId;
        }

        @Override
        public LongAftResponse call() throws Exception {
            LongAftRequest request = new LongAftRequest();
            request.setTaskId(taskId);
            return RemoteClient.getInstance().getResult(request);
        }
    }
}
