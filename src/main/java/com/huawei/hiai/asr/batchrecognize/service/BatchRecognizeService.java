/*
 * Android bound service that hands clients a BatchRecognizeServiceBinder, through which
 * recognition requests reach the engine manager.
 */
package com.huawei.hiai.asr.batchrecognize.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.hiai.asr.batchrecognize.log.Log;

/**
 * Batch Recognize Service
 */
public class BatchRecognizeService extends Service {
    private static final String TAG = "PluginService";
    private BatchRecognizeServiceBinder mBinder;

    public BatchRecognizeService() {
        Log.d(TAG, "BatchRecognizeService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "BatchRecognizeServiceBinder:" + this);
        // The binder is created once per service instance in onCreate and gets the service as its
        // Context. onBind then returns this same binder to each client.
        mBinder = new BatchRecognizeServiceBinder(BatchRecognizeService.this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind. mBinder = " + mBinder);
        return mBinder;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
}
