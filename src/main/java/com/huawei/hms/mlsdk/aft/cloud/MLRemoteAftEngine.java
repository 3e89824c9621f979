package com.huawei.hms.mlsdk.aft.cloud;

import android.content.Context;
import android.net.Uri;
import android.os.Message;

import com.huawei.hms.mlkit.common.ha.HianalyticsLog;
import com.huawei.hms.mlkit.common.ha.HianalyticsLogProvider;
import com.huawei.hms.mlsdk.aft.cloud.bo.LongContent;
import com.huawei.hms.mlsdk.aft.database.DatabaseManager;
import com.huawei.hms.mlsdk.aft.net.AftEnvironment;
import com.huawei.hms.mlsdk.aft.util.AftTaskIdGenerator;
import com.huawei.hms.mlsdk.aft.work.AftRecognizer;
import com.huawei.hms.mlsdk.aft.work.WorkThread;

/**
 * Maintain the references of the object in asynchronous mode, and manage the
 * task queue in asynchronous mode.
 */
public class MLRemoteAftEngine {

    /**
     * Tag for log output from this class.
     */
    private static final String TAG = "MLRemoteAftEngine";

    /**
     * Shared instance, created lazily under the class lock in getInstance.
     */
    private static MLRemoteAftEngine instance;

    // The worker thread.
    private WorkThread workThread;

    // The asynchronous task processing class.
    private AftRecognizer asyncTask;

    private MLRemoteAftListener listener;
    private Context context;

    /**
     * Returns the shared engine instance, creating it on first use.
     *
     * @return the engine instance
     */
    public static MLRemoteAftEngine getInstance() {
        // Locking on the class object means only one instance is created when several threads call
        // at once. Every call takes the lock, even after creation.
        synchronized (MLRemoteAftEngine.class) {
            if (instance == null) {
                instance = new MLRemoteAftEngine();
            }
            return instance;
        }
    }

    /**
     * Private so getInstance is the only way to obtain the engine. This context comes from
     * AftEnvironment and is used for analytics logging. The context passed to init goes to the
     * recognizer and the database instead.
     */
    private MLRemoteAftEngine() {
        context = AftEnvironment.getInstance().getContext();
    }

    /**
     * Initialize.
     *
     * @param context Context.
     */
    public void init(Context context) {
        // Each call creates and starts a new WorkThread and recognizer and replaces the references
        // held. Until init has run, the task methods below send nothing.
        workThread = new WorkThread();
        workThread.start();
        asyncTask = new AftRecognizer(context);
        DatabaseManager.open(context);
    }

    /**
     * Set the listener.
     *
     * @param listener Listener.
     */
    public void setAftListener(MLRemoteAftListener listener) {
        // The listener is kept here as well as passed down, so argument checks in this class can
        // report errors even before init. Call this after init so the recognizer and the worker
        // handler also receive it. Called before init, only this class holds it.
        this.listener = listener;
        if (asyncTask != null) {
            asyncTask.setListener(listener);
        }

        if (workThread != null) {
            if (workThread.getHandler() != null) {
                workThread.getHandler().setListener(listener);
            }
        }
    }

    /**
     * Short audio file recognition.
     *
     * @param uri     Voice file uri
     * @param setting Language configuration.
     */
    public String shortRecognize(Uri uri, MLRemoteAftSetting setting) {
        // A null argument is reported to the listener as error 11106 with an empty task ID, and
        // null is returned. With no listener set, the failure is silent.
        if (uri == null || setting == null) {
            if (listener != null) {
                listener.onError("", 11106, null);
            }
            return null;
        }

        // Short recognition goes to the recognizer directly, not through the worker thread. Null
        // is returned if init has not been called.
        if (asyncTask != null) {
            // The asynchronous task processing class.
            return asyncTask.shortRecognize(uri, setting);
        }
        return null;
    }

    /**
     * Long audio file recognition.
     *
     * @param uri     Voice file uri
     * @param setting Language configuration.
     */
    public String longRecognize(Uri uri, MLRemoteAftSetting setting) {
        if (uri == null || setting == null) {
            if (listener != null) {
                listener.onError("", 11106, null);
            }
            return null;
        }
        // The timer is started and reported around submission only, so it does not cover the
        // recognition itself.
        HianalyticsLogProvider.getInstance().initTimer("MLKitAFT");
        HianalyticsLog hianalyticsLog = HianalyticsLogProvider.getInstance().logBegin(context,
                AftEnvironment.getInstance().getAnalyticsInfo()).setModuleName("MLKitAFT").setApiName("MLKitAFT")
                .setApkVersion("1.0.4.300.003");
        // The task ID is generated locally and returned at once, before any work on the file.
        // Callers pass it to the task control methods.
        String taskId = AftTaskIdGenerator.generate();
        String filePath = uri.toString();
        Message message = Message.obtain();
        message.what = 2;
        message.obj = new LongContent(filePath, taskId, setting);
        // If init has not run, nothing is queued but a task ID is still returned.
        if (workThread != null) {
            if (workThread.getHandler() != null) {
                // The ID is added to the handler before the message carrying it is posted.
                workThread.getHandler().saveRecord(taskId);
                workThread.getHandler().sendMessage(message);
            }
        }
        HianalyticsLogProvider.getInstance().logEnd(hianalyticsLog);
        HianalyticsLogProvider.getInstance().reportAndCancelTimer("MLKitAFT");
        return taskId;
    }

    /**
     * Obtain the information about the tasks that are being processed.
     *
     * @param taskId taskId
     * @param field  name of the requested information.
     */
    public Object getTaskMetadata(String taskId, String field) {
        // Reads straight from the task database, which init opens.
        if (taskId == null || field == null) {
            if (listener != null) {
                listener.onError("", 11106, null);
            }
            return null;
        }

        return DatabaseManager.getTaskField(taskId, field);
    }

    /**
     * Start the task.
     *
     * @param taskId task ID
     */
    public void startTask(String taskId) {
        if (taskId == null) {
            if (listener != null) {
                listener.onError("", 11106, null);
            }
            return;
        }
        // The start request is posted to the worker thread, so it runs after any messages already
        // queued there.
        Message message = Message.obtain();
        message.what = 10;
        message.obj = taskId;
        if (workThread != null) {
            if (workThread.getHandler() != null) {
                workThread.getHandler().sendMessage(message);
            }
        }
    }

    /**
     * Pause the task.
     *
     * @param taskId task ID
     */
    public void pauseTask(String taskId) {
        if (taskId == null) {
            if (listener != null) {
                listener.onError("", 11106, null);
            }
            return;
        }
        // Pause is a direct call on the handler, not a posted message like start and destroy.
        if (workThread != null) {
            if (workThread.getHandler() != null) {
                workThread.getHandler().pauseTask(taskId);
            }
        }
    }

    /**
     * Destroy the task.
     *
     * @param taskId task ID
     */
    public void destroyTask(String taskId) {
        if (taskId == null) {
            if (listener != null) {
                listener.onError("", 11106, null);
            }
            return;
        }
        Message message = Message.obtain();
        message.what = 12;
        message.obj = taskId;
        if (workThread != null) {
            if (workThread.getHandler() != null) {
                // The task is removed from the handler before the destroy message is posted.
                workThread.getHandler().cancelTask(taskId);
                workThread.getHandler().sendMessage(message);
            }
        }
    }

    /**
     * Obtain the long-existing voice recognition result.
     *
     * @param filePath filePath
     */
    public void getLongAftResult(String filePath) {
        if (filePath == null) {
            if (listener != null) {
                listener.onError("", 11106, null);
            }
            return;
        }
        // Only hands the path to the recognizer; nothing is returned here.
        if (asyncTask != null) {
            // The asynchronous task processing class.
            asyncTask.setFilePath(filePath);
        }
    }

    /**
     * Close related resources.
     */
    public void close() {
        // The database is closed first on the caller's thread. The stop message is posted to the
        // worker afterwards.
        DatabaseManager.closeDatabase();
        Message message = Message.obtain();
        message.what = 14;
        if (workThread != null) {
            if (workThread.getHandler() != null) {
                workThread.getHandler().sendMessage(message);
            }
        }
    }
}
