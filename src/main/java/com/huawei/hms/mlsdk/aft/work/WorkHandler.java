/*
 * Runs one transcription task at a time as a chain of messages on its own looper. Start validates
 * the request and posts prepare, which runs ConvertWork and posts split. Split runs
 * StartUploadWork and posts init, which runs SplitFileWork and ends with onInitComplete. Within
 * this class, upload is reached only from resume (after PrepareTaskWork) or from finish, which
 * reposts upload while VerifyResultWork returns -2. The busy flag rejects a second start or resume
 * with 11107 until a chain ends. Pause sets the task's finished flag, which stops upload, and
 * cancel also sets started, which stops the first chain.
 */
package com.huawei.hms.mlsdk.aft.work;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.hms.mlsdk.aft.cloud.MLRemoteAftListener;
import com.huawei.hms.mlsdk.aft.cloud.MLRemoteAftSetting;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongContent;
import com.huawei.hms.mlsdk.aft.database.UploadFileDao;
import com.huawei.hms.mlsdk.aft.database.UploadFileRecord;

public class WorkHandler extends Handler {

    private static final int MSG_START_LONG_ASR = 2;

    private static final int MSG_PREPARE = 4;

    private static final int MSG_SPLIT = 5;

    private static final int MSG_INIT = 6;

    private static final int MSG_UPLOAD = 7;

    private static final int MSG_FINISH = 8;

    private static final int MSG_RESUME = 10;

    private static final int MSG_PAUSE = 11;

    private static final int MSG_CANCEL = 12;

    private static final int MSG_QUIT = 14;

    /**
     * The single task being worked on. Start, resume and cancel each replace it with a new object.
     */
    private AftTaskInfo task;

    private MLRemoteAftListener listener;

    public void setListener(MLRemoteAftListener listener) {
        this.listener = listener;
    }

    /**
     * Cleared only by quit, after which every later message is ignored.
     */
    private boolean alive = true;

    /**
     * True from an accepted start or resume until the chain that followed it ends, fails or is
     * cancelled.
     */
    private boolean busy = false;

    @Override
    public void handleMessage(Message msg) {
        if (!alive) {
            return;
        }
        switch (msg.what) {
            case MSG_START_LONG_ASR:
                handleStart(msg);
                break;
            case MSG_PREPARE:
                runPrepare();
                break;
            case MSG_INIT:
                runInit();
                break;
            case MSG_SPLIT:
                runSplit();
                break;
            case MSG_UPLOAD:
                runUpload();
                break;
            case MSG_FINISH:
                runFinish();
                break;
            case MSG_PAUSE:
                pauseTask();
                break;
            case MSG_RESUME:
                handleResume(msg);
                break;
            case MSG_CANCEL:
                handleNewTask(msg);
                break;
            case MSG_QUIT:
                stopLooper();
                break;
            default:
                break;
        }
    }

    private void handleStart(Message msg) {
        LongContent content = (LongContent) msg.obj;
        String uri = content.getUri();
        String taskIdTw = content.getTaskId();
        MLRemoteAftSetting setting = content.getSetting();
        // busy is set before the language check, so a rejected language must clear it again, as
        // the branch below does.
        if (busy) {
            if (listener != null) {
                listener.onError(taskIdTw, 11107, null);
            }
            return;
        }
        busy = true;
        String language = setting.getLanguageCode();
        // Only the language code "zh" is accepted; any other code reports 11102.
        if (!"zh".equals(language)) {
            busy = false;
            if (listener != null) {
                listener.onError(taskIdTw, 11102, "");
            }
            return;
        }

        task = new AftTaskInfo(uri, taskIdTw, setting);
        task.setFinished(false);

        Message message = Message.obtain();
        message.what = MSG_PREPARE;
        sendMessage(message);
    }

    private void runPrepare() {
        ConvertWork convertWork = new ConvertWork();
        convertWork.setListener(listener);
        convertWork.setTask(task);
        int code = convertWork.work();
        // A nonzero result or a set started flag (from cancelTask) ends the chain, and the
        // converted data is cleaned up before busy is cleared.
        if ((code != 0) || task.getStarted()) {
            convertWork.cleanupTask(task.getTaskId());
            busy = false;
            return;
        }

        Message message = Message.obtain();
        message.what = MSG_SPLIT;
        sendMessage(message);
    }

    private void runInit() {
        SplitFileWork splitFileWork = new SplitFileWork();
        splitFileWork.setListener(listener);
        splitFileWork.setTask(task);
        int ret = splitFileWork.work();
        if (ret != 0 || task.getStarted()) {
            busy = false;
            return;
        }

        // The first chain ends here, and uploading waits for a resume message.
        if (listener != null) {
            listener.onInitComplete(task.getTaskId(), "");
        }

        busy = false;
    }

    private void runSplit() {
        StartUploadWork splitFilesWork = new StartUploadWork();
        splitFilesWork.setListener(listener);
        splitFilesWork.setTask(task);
        int ret = splitFilesWork.work();
        // As in runPrepare, cancelTask stops the chain here through the started flag.
        if (ret != 0 || task.getStarted()) {
            busy = false;
            return;
        }

        Message message = Message.obtain();
        message.what = MSG_INIT;
        sendMessage(message);
    }

    private void runUpload() {
        UploadWork uploadWork = new UploadWork();
        uploadWork.setListener(listener);
        uploadWork.setTask(task);
        int ret = uploadWork.work();

        // A finished flag here means a pause or cancel stopped the upload, so verification is
        // skipped.
        if (ret != 0 || task.getFinished()) {
            busy = false;
            return;
        }

        Message message = Message.obtain();
        message.what = MSG_FINISH;
        sendMessage(message);
    }

    private void runFinish() {
        VerifyResultWork verifyResultWork = new VerifyResultWork();
        verifyResultWork.setListener(listener);
        verifyResultWork.setTask(task);
        int ret = verifyResultWork.work();

        // -2 means the result is not ready yet, so the upload step runs again
        if (ret == -2 && !task.getFinished()) {
            Message message = Message.obtain();
            message.what = MSG_UPLOAD;
            sendMessage(message);
        } else if (ret == 0) {
            if (listener != null) {
                listener.onEvent(task.getTaskId(), 1, "");
            }

            busy = false;
        } else {
            busy = false;
        }
    }

    private void handleResume(Message msg) {
        // The message object is a task id string, used both to rebuild the task and as the id in
        // the busy error.
        String uriContent = (String) msg.obj;

        if (busy) {
            if (listener != null) {
                listener.onError(uriContent, 11107, null);
            }
            return;
        }
        busy = true;
        task = new AftTaskInfo(uriContent);
        // The finished flag is cleared so that UploadWork does not return at once from a flag left
        // by an earlier pause.
        task.setFinished(false);
        // This caps how many paused upload passes run before UploadWork gives up.
        task.setRetryCount(4);

        PrepareTaskWork prepareTaskWork = new PrepareTaskWork();
        prepareTaskWork.setListener(listener);
        prepareTaskWork.setTask(task);
        int ret = prepareTaskWork.work();

        if (ret != 0 || task.getFinished()) {
            busy = false;
            return;
        }

        Message message = Message.obtain();
        message.what = MSG_UPLOAD;
        sendMessage(message);
    }

    /**
     * Runs on the looper thread and marks whichever task is current, without checking its id.
     */
    private void pauseTask() {
        if (task != null) {
            task.setFinished(true);
        }
    }

    /**
     * Public form that changes the flag directly instead of queueing a message, and only when the
     * id matches the current task.
     */
    public void pauseTask(String message) {
        if (task != null && message.equals(task.getTaskId())) {
            task.setFinished(true);
        }
    }

    public void saveRecord(String taskId) {
        UploadFileRecord uploadRecord = new UploadFileRecord();
        uploadRecord.setTaskNum(taskId);
        // The record expires 48 hours after now, which is 172,800,000 ms.
        uploadRecord.setExpireTime(System.currentTimeMillis() + 48 * 60 * 60 * 1000L);
        UploadFileDao.save(uploadRecord);
    }

    public void cancelTask(String taskId) {
        if (task != null && taskId.equals(task.getTaskId())) {
            task.setFinished(true);
            // Both flags are needed: the first chain checks started, while upload and verify check
            // finished.
            task.setStarted(true);
        }
    }

    /**
     * Replaces the current task with one already marked finished and started, so any chain step
     * still queued stops. The DestroyWork result is ignored, and busy is cleared before event 3 is
     * sent.
     */
    private void handleNewTask(Message msg) {
        String taskIdTemp = (String) msg.obj;

        task = new AftTaskInfo(taskIdTemp);
        task.setFinished(true);
        task.setStarted(true);

        DestroyWork destroyWork = new DestroyWork();
        destroyWork.setListener(listener);
        destroyWork.setTask(task);
        destroyWork.work();

        busy = false;

        if (listener != null) {
            listener.onEvent(taskIdTemp, 3, "");
        }
    }

    private void stopLooper() {
        alive = false;
        // myLooper returns the looper of the calling thread, which is this handler's own thread
        // because messages are handled there. Quitting it stops loop() from processing the
        // remaining queued messages.
        Looper looper = Looper.myLooper();
        looper.quit();
    }
}
