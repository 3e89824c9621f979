/*
 * Receives the four calls of the IBatchRecognizeService interface and forwards each one to
 * BatchRecognizeEngineManager, looked up through getInstance with the context given at
 * construction. init, start and getResult first check the context and then check that both intent
 * and listener are present. destroy checks only the context and uses the listener for nothing but
 * logging.
 */
package com.huawei.hiai.asr.batchrecognize.service;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.huawei.hiai.asr.batchrecognize.IBatchRecognizeListener;
import com.huawei.hiai.asr.batchrecognize.IBatchRecognizeService;
import com.huawei.hiai.asr.batchrecognize.batch.BatchRecognizeEngineManager;
import com.huawei.hiai.asr.batchrecognize.log.Log;

/**
 * Batch Recognize Service Binder
 */
public class BatchRecognizeServiceBinder extends IBatchRecognizeService.Stub {
    private static final String TAG = "BatchRecognizePluginServiceBinder";
    private Context mContext;

    /**
     * BatchRecognizeService passes itself here from onCreate.
     */
    public BatchRecognizeServiceBinder(Context context) {
        mContext = context;
    }

    @Override
    public void init(Intent intent, IBatchRecognizeListener listener) throws RemoteException {
        if (mContext == null) {
            Log.e(TAG, "init: mContext is null");
            return;
        }
        // Missing arguments end the call with only a log line. Nothing is reported through the
        // listener, so the client receives no callback.
        if (intent == null || listener == null) {
            Log.e(TAG, "init: input params is null");
            return;
        }
        Log.d(TAG, "init called by: " + listener.asBinder());
        BatchRecognizeEngineManager.getInstance(mContext).init(intent, listener);
    }

    @Override
    public void start(Intent intent, IBatchRecognizeListener listener) throws RemoteException {
        if (mContext == null) {
            Log.e(TAG, "start: mContext is null");
            return;
        }
        if (intent == null || listener == null) {
            Log.e(TAG, "start: input params is null");
            return;
        }
        Log.d(TAG, "start called by: " + listener.asBinder());
        // A start request reaches the manager as startListening, with the same intent and
        // listener.
        BatchRecognizeEngineManager.getInstance(mContext).startListening(intent, listener);
    }

    @Override
    public void getResult(Intent intent, IBatchRecognizeListener listener) throws RemoteException {
        if (mContext == null) {
            Log.e(TAG, "getResult: mContext is null");
            return;
        }
        if (intent == null || listener == null) {
            Log.e(TAG, "getResult: input params is null");
            return;
        }
        Log.d(TAG, "getResult called by: " + listener.asBinder());
        BatchRecognizeEngineManager.getInstance(mContext).getResult(intent, listener);
    }

    @Override
    public void destroy(IBatchRecognizeListener listener) throws RemoteException {
        if (mContext == null) {
            Log.e(TAG, "destroy: mContext is null");
            return;
        }
        // The listener may be null here because it appears only in this log line. The manager's
        // destroy takes no arguments, so it acts the same whichever listener is passed.
        Log.d(TAG, "destroy called by: " + (listener == null ? null : listener.asBinder()));
        BatchRecognizeEngineManager.getInstance(mContext).destroy();
    }
}
