/*
 * Wraps a single BatchRecognizerImpl and forwards start, cancel and result requests to it. All
 * methods serialize on one static lock. init builds the implementation from the shared Environment
 * and the given listener, opens the database and then reports an INITED event. The forwarding
 * methods silently do nothing until init has succeeded, and again after destroy. destroy tears
 * down the implementation, closes the database and drops the context.
 */
package com.huawei.hiai.asr.batchrecognize.batch;

import android.content.Context;
import android.content.Intent;

import com.huawei.hiai.asr.batchrecognize.db.DatabaseUtil;
import com.huawei.hiai.asr.batchrecognize.db.State;
import com.huawei.hiai.asr.batchrecognize.env.Environment;
import com.huawei.hiai.asr.batchrecognize.event.BatchInitEvent;
import com.huawei.hiai.asr.batchrecognize.log.Log;

/**
 * BatchRecognize engine. To implement the key of batchService.
 */
public class BatchRecognizeEngine implements IBatchRecognizeEngineLocal {
    private static final String TAG = "BatchRecognizeEngine";

    /**
     * Static, so every instance of this class shares one monitor, not just calls on the same
     * object.
     */
    private static final Object LOCK = new Object();

    /**
     * Null until init succeeds and again after destroy; each forwarding method checks it and
     * returns with only a log line when it is null.
     */
    private BatchRecognizerImpl mBatchRecEngine;

    private Context mContext = null;

    private IBatchRecognizeListenerLocal mListener;

    public BatchRecognizeEngine(Context context) {
        this.mContext = context;
    }

    @Override
    public void init(Intent service, IBatchRecognizeListenerLocal callback){
        synchronized (LOCK) {
            Log.d(TAG, "init. BatchRecognizeEngine: " + this);
            // With a null callback nothing is built, so later start, cancel and getResult calls
            // stay no-ops.
            if (callback == null) {
                Log.d(TAG, "init: callback is null.");
                return;
            }
            mListener = callback;
            Environment env = Environment.getInstance();
            mBatchRecEngine = new BatchRecognizerImpl(env, mListener, mContext);
            // The database is opened after the implementation exists and before the INITED event
            // is sent to the listener.
            DatabaseUtil.initDataBase(mContext); // init db connections
            // Event id 0 carries the Gson JSON form of a BatchInitEvent with code 0 and state
            // INITED.
            mListener.onEvent(0,
                    env.getGson().toJson(new BatchInitEvent(0, State.INITED)));
            Log.d(TAG, "BatchRecognizerImpl success , no need to init, context info:" + mContext.getPackageName());
        }
    }

    @Override
    public void startListening(Intent runtimeParams) {
        synchronized (LOCK) {
            Log.d(TAG, "start listening");
            if (mBatchRecEngine == null) {
                Log.d(TAG, "startListening: engine is null.");
                return;
            }
            mBatchRecEngine.start(runtimeParams);
        }
    }

    @Override
    public void cancelListening(Intent runtimeParams) {
        synchronized (LOCK) {
            Log.d(TAG, "cancelListening");
            if (mBatchRecEngine == null) {
                Log.d(TAG, "cancelListening: engine is null.");
                return;
            }
            mBatchRecEngine.cancel(runtimeParams);
        }
    }

    @Override
    public void getResult(Intent runtimeParams) {
        synchronized (LOCK) {
            Log.d(TAG, "getResult ");
            if (mBatchRecEngine == null) {
                Log.d(TAG, "getResult: engine is null.");
                return;
            }
            mBatchRecEngine.getResult(runtimeParams);
        }
    }

    @Override
    public void destroy() {
        synchronized (LOCK) {
            Log.d(TAG, "destroy method");
            if (mBatchRecEngine != null) {
                mBatchRecEngine.destroy();
                mBatchRecEngine = null;
            }
            // Runs even when init never ran and the implementation is null.
            DatabaseUtil.closeDataBase(); // close db connection
            if(mContext != null){
                mContext = null;
            }
            Log.d(TAG, "destroy end");
        }
    }
}
