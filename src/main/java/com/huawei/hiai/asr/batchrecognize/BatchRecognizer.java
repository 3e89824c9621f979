/*
 * Binds BatchRecognizeService in the same process and forwards init, start, getResult and destroy
 * to it, each wrapped as a RemoteCall and sent through the private call method. Until
 * onServiceConnected sets mService, every call waits in mPending, and the queue is replayed in
 * order once the connection arrives. Service events come back through the single mCallback stub,
 * which hands them to whatever listener is current, so clearing mListener in destroy silences
 * them. Only init binds, so calls made before init stay queued.
 */
package com.huawei.hiai.asr.batchrecognize;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hiai.asr.batchrecognize.log.Log;
import com.huawei.hiai.asr.batchrecognize.service.BatchRecognizeService;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of BatchRecognizeService. It binds the service on init and forwards every call through the
 * binder; calls made before the service is connected are queued and sent once it is.
 * Call it on the main thread.
 */
public class BatchRecognizer {
    private static final String TAG = "BatchRecognizer";

    private final Context mContext;

    /**
     * Calls made while mService is null. They are replayed and emptied on connection, and dropped
     * by destroy.
     */
    private final List<RemoteCall> mPending = new ArrayList<>();

    private IBatchRecognizeService mService;

    private BatchRecognizeListener mListener;

    /**
     * True only after bindService succeeded. It stops repeated init calls from binding twice and
     * keeps destroy from unbinding a connection that was never made.
     */
    private boolean mBound;

    private final IBatchRecognizeListener.Stub mCallback = new IBatchRecognizeListener.Stub() {
        @Override
        public void onEvent(int event, String result) {
            // Reads the field once so the null check and the call see the same listener, even if
            // destroy clears it in between.
            BatchRecognizeListener listener = mListener;
            if (listener != null) {
                listener.onEvent(event, result);
            }
        }

        @Override
        public void onError(int error, String uri) {
            BatchRecognizeListener listener = mListener;
            if (listener != null) {
                listener.onError(error, uri);
            }
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IBatchRecognizeService.Stub.asInterface(service);
            Log.i(TAG, "service connected: " + (mService != null));
            // Replays a copy because call re-queues into mPending whenever mService is null, for
            // example when asInterface returns null. Iterating mPending itself would then modify
            // the list during the loop.
            List<RemoteCall> calls = new ArrayList<>(mPending);
            mPending.clear();
            for (RemoteCall call : calls) {
                call(call);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    private BatchRecognizer(Context context) {
        mContext = context;
    }

    public static BatchRecognizer createBatchRecognizeRecognizer(Context context) {
        return new BatchRecognizer(context);
    }

    /**
     * Binds the service and initializes the engine; event 0 tells the listener it is ready.
     */
    public void init(Intent intent, BatchRecognizeListener listener) {
        mListener = listener;
        if (!mBound) {
            // On failure mBound stays false, so the next init tries to bind again. Calls queued
            // meanwhile never run.
            mBound = mContext.bindService(new Intent(mContext, BatchRecognizeService.class), mConnection,
                Context.BIND_AUTO_CREATE);
            if (!mBound) {
                Log.e(TAG, "bind BatchRecognizeService failed");
            }
        }
        // Right after the first bind the service is not connected yet, so this init is queued and
        // only runs from onServiceConnected.
        call(service -> service.init(intent, mCallback));
    }

    public void start(Intent intent) {
        call(service -> service.start(intent, mCallback));
    }

    public void getResult(Intent intent) {
        call(service -> service.getResult(intent, mCallback));
    }

    /**
     * Destroys the engine and unbinds; later callbacks are dropped.
     */
    public void destroy() {
        mPending.clear();
        // Sent only to a connected service and never queued, because the unbind below means the
        // queue would never be replayed.
        if (mService != null) {
            call(service -> service.destroy(mCallback));
        }
        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
        }
        mService = null;
        mListener = null;
    }

    /**
     * Queues the call when no service is connected, otherwise runs it at once on the current
     * thread.
     */
    private void call(RemoteCall call) {
        if (mService == null) {
            mPending.add(call);
            return;
        }
        try {
            // A RemoteException is only logged. The listener gets no error for the failed call.
            call.run(mService);
        } catch (RemoteException e) {
            Log.e(TAG, "remote call failed: " + e.getMessage());
        }
    }

    private interface RemoteCall {
        void run(IBatchRecognizeService service) throws RemoteException;
    }
}
