/*
 * Stand-in for the AIDL interface com.iflytek.business.speech.IResourceService of the iFlytek
 * speech client SDK (not in the tree), served by the iFlytek speech app. That app and its wire
 * format are not here, so asInterface only returns an object of this process (else null).
 */
package com.iflytek.business.speech;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IResourceService extends IInterface {
    void initService(Bundle params, IResourceServiceListener listener) throws RemoteException;

    void disconnect(Bundle params, IResourceServiceListener listener) throws RemoteException;

    int getList(Bundle params, IResourceServiceListener listener) throws RemoteException;

    int cancelGetList(Bundle params, IResourceServiceListener listener) throws RemoteException;

    int download(Bundle params, IResourceServiceListener listener) throws RemoteException;

    int cancelDownload(Bundle params, IResourceServiceListener listener) throws RemoteException;

    int getParam(Bundle inParams, Bundle outParams) throws RemoteException;

    int setParam(Bundle params) throws RemoteException;

    abstract class Stub extends Binder implements IResourceService {
        private static final String DESCRIPTOR = "com.iflytek.business.speech.IResourceService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IResourceService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IResourceService ? (IResourceService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
