package com.huawei.hiai.asr.batchrecognize;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of BatchRecognizeService. The service runs in the app's own process, so only the
 * local Stub is provided: asInterface returns the service's own binder object.
 */
public interface IBatchRecognizeService extends IInterface {
    void init(Intent intent, IBatchRecognizeListener listener) throws RemoteException;

    void start(Intent intent, IBatchRecognizeListener listener) throws RemoteException;

    void getResult(Intent intent, IBatchRecognizeListener listener) throws RemoteException;

    void destroy(IBatchRecognizeListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IBatchRecognizeService {
        private static final String DESCRIPTOR = "com.huawei.hiai.asr.batchrecognize.IBatchRecognizeService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder, or one from another process, gives null.
         */
        public static IBatchRecognizeService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return localInterface instanceof IBatchRecognizeService ? (IBatchRecognizeService) localInterface : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
