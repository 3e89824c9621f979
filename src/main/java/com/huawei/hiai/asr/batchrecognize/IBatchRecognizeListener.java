/*
 * Callback contract the service uses to report events and errors back to the client, which
 * implements the abstract Stub. The Stub registers itself under DESCRIPTOR, so asInterface finds
 * it through queryLocalInterface when both sides share a process. There is no proxy class, so a
 * binder from another process gives null.
 */
package com.huawei.hiai.asr.batchrecognize;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback of BatchRecognizeService: events carry a JSON string, errors the audio uri.
 */
public interface IBatchRecognizeListener extends IInterface {
    void onEvent(int event, String result) throws RemoteException;

    void onError(int error, String uri) throws RemoteException;

    abstract class Stub extends Binder implements IBatchRecognizeListener {
        /**
         * Must be the same key in attachInterface and queryLocalInterface, or asInterface returns
         * null.
         */
        private static final String DESCRIPTOR = "com.huawei.hiai.asr.batchrecognize.IBatchRecognizeListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder, or one from another process, gives null.
         */
        public static IBatchRecognizeListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return localInterface instanceof IBatchRecognizeListener ? (IBatchRecognizeListener) localInterface : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
