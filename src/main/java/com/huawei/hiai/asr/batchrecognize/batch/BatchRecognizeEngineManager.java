/*
 * Singleton that takes client requests on binder threads and replays them, in order, on one
 * private HandlerThread. Each public request packs the intent, the callback and the caller's uid
 * into ServiceArgs and posts a message, and the handler routes it to a dispatch method. The first
 * init registers its callback, links to its death, wraps it as a local listener and initializes
 * the engine. Later requests are accepted only from that same binder. The constructor posts the
 * environment setup before any request can arrive, so it is handled first. destroy posts a final
 * engine teardown, then quits and joins the thread and clears the singleton.
 */
package com.huawei.hiai.asr.batchrecognize.batch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.huawei.hiai.asr.batchrecognize.IBatchRecognizeListener;
import com.huawei.hiai.asr.batchrecognize.env.Environment;
import com.huawei.hiai.asr.batchrecognize.log.Log;

import java.util.Optional;

/**
 * BatchRecognize Engine Manager. Owns the engine and dispatches client requests
 * to it on a dedicated handler thread.
 */
public class BatchRecognizeEngineManager {
    private static final String TAG = "BatchRecognizeEngineManager";

    private static final int MSG_INIT = 1;

    private static final int MSG_START_LISTENING = 2;

    private static final int MSG_CANCEL = 3;

    private static final int MSG_GET_RESULT = 4;

    private static final int MSG_FINAL_DESTROY = 6;

    private static final int MSG_INITIALIZE_ENV = 7;

    /**
     * Volatile and assigned under BATCH_LOCK in getInstance, cleared by destroyInstance during
     * teardown.
     */
    private static volatile BatchRecognizeEngineManager sInstance;

    private IBatchRecognizeEngineLocal mBatchRecEngine;

    private static final Object BATCH_LOCK = new Object();

    private Context mContext;

    private Handler mHandler;

    private HandlerThread mHandlerThread;

    /**
     * True from the start of destroy until destroyEngineManager has finished; the constructor also
     * resets it for a fresh manager.
     */
    private static volatile boolean isDestroying = false;

    private IBatchRecognizeListener mRecordListener;
    private IBatchRecognizeListenerLocal mBatchListener;

    /**
     * The context argument is used only when the instance is first created; later calls ignore it.
     */
    public static BatchRecognizeEngineManager getInstance(Context context) {
        synchronized (BATCH_LOCK) {
            if (sInstance == null) {
                sInstance = new BatchRecognizeEngineManager(context);
            }
            return sInstance;
        }
    }

    private BatchRecognizeEngineManager(Context context) {
        isDestroying = false;
        this.mContext = context;
        mBatchRecEngine = new BatchRecognizeEngine(context);
        mHandlerThread = new HandlerThread("BatchRecognizeEngineManager");
        // initHandler must come first because it creates mHandler; otherwise initializeEnv's null
        // check would skip posting the setup message.
        initHandler();
        initializeEnv();
    }

    /**
     * Initializes the environment on the handler thread.
     */
    private void initializeEnv() {
        Log.d(TAG, "initializeEnv.");
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_INITIALIZE_ENV);
        }
    }

    /**
     * init Handler.
     */
    private void initHandler() {
        mHandlerThread.start();
        // The handler runs on the thread's looper, so every dispatch method and engine call runs
        // on that one thread, one message at a time, and reads mBatchListener and mRecordListener
        // without locking.
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Once onEngineDestroy has nulled the engine, any further message only yields
                // error 4 to the registered listener, if there is one.
                if (mBatchRecEngine == null && mBatchListener != null) {
                    mBatchListener.onError(4, "NaN");
                    return;
                }
                if (msg == null) {
                    Log.e(TAG, "msg is null..");
                    return;
                }
                switch (msg.what) {
                    case MSG_INIT:
                        dispatchInit(msg);
                        break;
                    case MSG_START_LISTENING:
                        dispatchStartListening(msg);
                        break;
                    case MSG_CANCEL:
                        dispatchCancel(msg);
                        break;
                    case MSG_GET_RESULT:
                        dispatchGetResult(msg);
                        break;
                    case MSG_FINAL_DESTROY:
                        onEngineDestroy();
                        break;
                    case MSG_INITIALIZE_ENV:
                        // 初始化环境变量
                        Environment.initialize(mContext);
                        break;
                    default:
                        Log.e(TAG, "initHandler handleMessage default.");
                        break;
                }
            }
        };
    }

    /**
     * init.asyn.
     *
     * @param intent request
     * @param callback callback
     */
    public void init(Intent intent, IBatchRecognizeListener callback) {
        Log.d(TAG, "init. ");
        // Binder.getCallingUid is read here on the binder thread; on the handler thread it would
        // return this process's own uid.
        mHandler.sendMessage(Message.obtain(mHandler, MSG_INIT,
                new ServiceArgs(intent, callback, Binder.getCallingUid())));
    }

    /**
     * start.asyn.
     *
     * @param intent request
     * @param callback callback
     */
    public void startListening(Intent intent, IBatchRecognizeListener callback) {
        Log.d(TAG, "start method");
        mHandler.sendMessage(Message.obtain(mHandler, MSG_START_LISTENING,
                new ServiceArgs(intent, callback, Binder.getCallingUid())));
    }

    /**
     * cancel. asyn.
     *
     * @param intent request
     * @param callback callback
     */
    public void cancel(Intent intent, IBatchRecognizeListener callback) {
        Log.d(TAG, "cancel method");
        mHandler.sendMessage(Message.obtain(mHandler, MSG_CANCEL,
                new ServiceArgs(intent, callback, Binder.getCallingUid())));
    }

    /**
     * getResult. asyn.
     *
     * @param intent request
     * @param callback callback
     */
    public void getResult(Intent intent, IBatchRecognizeListener callback) {
        Log.d(TAG, "getResult method");
        mHandler.sendMessage(Message.obtain(mHandler, MSG_GET_RESULT,
                new ServiceArgs(intent, callback, Binder.getCallingUid())));
    }

    public static boolean isDestroying() {
        return isDestroying;
    }

    /**
     * destroy.
     */
    public void destroy() {
        // Holding BATCH_LOCK through teardown makes a concurrent getInstance wait, and then build
        // a new manager instead of returning this one mid-teardown.
        synchronized (BATCH_LOCK) {
            isDestroying = true;
            Log.d(TAG, "destroy method");
            // Queued before quitSafely, so the looper still delivers it, after any requests
            // already pending, before it exits.
            mHandler.sendMessage(Message.obtain(mHandler, MSG_FINAL_DESTROY));
            destroyEngineManager();
        }
    }

    private void dispatchInit(Message msg) {
        if (msg == null || msg.obj == null || !(msg.obj instanceof ServiceArgs)) {
            Log.e(TAG, "init, msg is illegal..");
            return;
        }
        ServiceArgs hmsg = (ServiceArgs) msg.obj;
        Intent intent = hmsg.mIntent;
        IBatchRecognizeListener callback = hmsg.mListener;
        int clientUid = hmsg.mCallingUid;
        // Only the first init registers a client; any init after that gets error 17 and changes
        // nothing.
        if (mBatchListener == null) {
            try {
                PackageManager mPackageManager = mContext.getPackageManager();
                if (mPackageManager == null) {
                    Log.i(TAG, "packageManager is null");
                    return;
                }
                Log.d(TAG, "created new mCurrentCallback package : "
                        + mPackageManager.getNameForUid(clientUid));
                // Destroy the manager when the client process dies
                callback.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        Log.e(TAG, "binderDied!");
                        // Invoked on a binder thread, not the handler thread, so destroy's join on
                        // the handler thread can complete.
                        BatchRecognizeEngineManager.this.destroy();
                    }
                }, 0);
            } catch (RemoteException e) {
                Log.e(TAG, "dead listener on init");
                return;
            }
            // Kept so later requests can be matched against the binder that called init.
            mRecordListener = callback;
            Optional<IBatchRecognizeListenerLocal> optionalCallback = createBatchListener(callback);
            mBatchListener = optionalCallback.orElse(null);
            mBatchRecEngine.init(intent, mBatchListener);
        } else {
            // Has already been initialized
            try {
                callback.onError(17, "NaN");
            } catch (RemoteException e) {
                Log.e(TAG, "dispatchInit, init failed");
            }
        }
    }

    /**
     * Adapts the remote listener to the local interface and catches RemoteException, so a dead
     * client only causes a log line and the engine never sees the exception.
     */
    private Optional<IBatchRecognizeListenerLocal> createBatchListener(
            IBatchRecognizeListener listener) {
        if (listener == null) {
            Log.e(TAG, "sound listener is null, and createBatchListener failed!");
            return Optional.empty();
        }
        return Optional.of(new IBatchRecognizeListenerLocal() {
            @Override
            public void onEvent(int event, String result) {
                try {
                    listener.onEvent(event, result);
                } catch (RemoteException e) {
                    Log.e(TAG, "onEvent RemoteException: " + e.getMessage());
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                try {
                    listener.onError(error, errorMsg);
                } catch (RemoteException e) {
                    Log.e(TAG, "onError RemoteException: " + e.getMessage());
                }
            }
        });
    }

    private void dispatchStartListening(Message msg) {
        if (msg == null || msg.obj == null || !(msg.obj instanceof ServiceArgs)) {
            Log.e(TAG, "start, msg is illegal..");
            return;
        }
        ServiceArgs hmsg = (ServiceArgs) msg.obj;
        Intent intent = hmsg.mIntent;
        IBatchRecognizeListener callback = hmsg.mListener;
        try {
            if (mBatchListener == null) {
                callback.onError(4, "NaN");
                Log.w(TAG, "start called with no preceding init - ignoring");
            } else {
                // Binders are compared by reference because each incoming call can bring its own
                // listener proxy object for the same remote binder.
                if (mRecordListener.asBinder() != callback.asBinder()) {
                    callback.onError(17, "NaN");
                    Log.w(TAG, "start called by other caller than init - ignoring");
                } else {
                    mBatchRecEngine.startListening(intent);
                }
            }
        } catch (RemoteException e) {
            Log.d(TAG, "dispatchStartListening failed");
        }
    }

    private void dispatchCancel(Message msg) {
        if (msg == null || msg.obj == null || !(msg.obj instanceof ServiceArgs)) {
            Log.e(TAG, "cancel, msg is illegal..");
            return;
        }
        ServiceArgs hmsg = (ServiceArgs) msg.obj;
        Intent intent = hmsg.mIntent;
        IBatchRecognizeListener callback = hmsg.mListener;
        try {
            if (mBatchListener == null) {
                callback.onError(4, "NaN");
                Log.d(TAG, "cancel called with no preceding init - ignoring");
            } else {
                if (mRecordListener.asBinder() != callback.asBinder()) {
                    callback.onError(17, "NaN");
                    Log.w(TAG, "cancel called by client who did not call init - ignoring");
                } else {
                    mBatchRecEngine.cancelListening(intent);
                }
            }
        } catch (RemoteException e) {
            Log.d(TAG, "dispatchCancel failed");
        }
    }

    private void dispatchGetResult(Message msg) {
        if (msg == null || msg.obj == null || !(msg.obj instanceof ServiceArgs)) {
            Log.e(TAG, "getResult, msg is illegal..");
            return;
        }
        ServiceArgs hmsg = (ServiceArgs) msg.obj;
        Intent intent = hmsg.mIntent;
        IBatchRecognizeListener callback = hmsg.mListener;
        try {
            if (mBatchListener == null) {
                callback.onError(4, "NaN");
                Log.w(TAG, "getResult called with no preceding init - ignoring");
            } else {
                if (mRecordListener.asBinder() != callback.asBinder()) {
                    callback.onError(17, "NaN");
                    Log.w(TAG, "getResult called by other caller than init - ignoring");
                } else {
                    mBatchRecEngine.getResult(intent);
                }
            }
        } catch (RemoteException e) {
            Log.d(TAG, "dispatchGetResult failed");
        }
    }

    /**
     * Runs on the handler thread as the destroy message. Nulling the engine makes the guard in
     * handleMessage answer any later message with an error.
     */
    private void onEngineDestroy() {
        Log.i(TAG, "onEngineDestroy");
        if (mBatchRecEngine != null) {
            mBatchRecEngine.destroy();
        }
        mBatchRecEngine = null;
    }

    /**
     * Runs on the thread that called destroy. join waits until the looper has drained and the
     * thread has ended, which happens after MSG_FINAL_DESTROY has been handled.
     */
    private void destroyEngineManager() {
        Log.i(TAG, "destroyEngineManager");
        if (mHandlerThread != null) {
            try {
                if (mHandlerThread.isAlive()) {
                    mHandlerThread.quitSafely();
                }
                mHandlerThread.join();
            } catch (InterruptedException e) {
                Log.e(TAG, "destroy has interruptedException!");
            }
            // Both listeners are cleared only when the thread still existed, after it has stopped
            // reading them.
            mHandlerThread = null;
            mBatchListener = null;
            mRecordListener = null;
            Log.e(TAG, "mHandlerThread is null!");
        }
        mHandler = null;
        mContext = null;
        // The singleton is cleared before isDestroying drops back to false, so the flag covers the
        // whole teardown.
        destroyInstance();
        isDestroying = false;
    }

    private static void destroyInstance() {
        Log.i(TAG, "destroy manager Instance");
        sInstance = null;
    }

    /**
     * Immutable snapshot of one request: intent, client callback, and the uid captured on the
     * binder thread at send time.
     */
    private static class ServiceArgs {
        private final Intent mIntent;
        private final IBatchRecognizeListener mListener;

        private final int mCallingUid;

        ServiceArgs(Intent intent, IBatchRecognizeListener callback, int calledUid) {
            this.mIntent = intent;
            this.mListener = callback;
            this.mCallingUid = calledUid;
        }
    }
}
