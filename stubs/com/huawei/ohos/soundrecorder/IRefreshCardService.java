/*
 * Stand-in for the AIDL interface com.huawei.ohos.soundrecorder.IRefreshCardService, the card
 * host's service that the recorder tells about new state: codes 1 refreshCards, 2 postbackTagInfo,
 * 3 deleteTagInfo, each with one JSON string. Written in the shape of the tree's own AIDL files.
 */
package com.huawei.ohos.soundrecorder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRefreshCardService extends IInterface {
    void refreshCards(String cardsJson) throws RemoteException;

    void postbackTagInfo(String tagInfoJson) throws RemoteException;

    void deleteTagInfo(String tagInfoJson) throws RemoteException;

    abstract class Stub extends Binder implements IRefreshCardService {
        private static final String DESCRIPTOR = "com.huawei.ohos.soundrecorder.IRefreshCardService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for null; the local object for a binder of this process; else a Proxy. */
        public static IRefreshCardService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IRefreshCardService ? (IRefreshCardService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < 1 || code > 3) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            String json = data.readString();
            if (code == 1) {
                refreshCards(json);
            } else if (code == 2) {
                postbackTagInfo(json);
            } else {
                deleteTagInfo(json);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IRefreshCardService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void refreshCards(String cardsJson) throws RemoteException {
                call(1, cardsJson);
            }

            @Override
            public void postbackTagInfo(String tagInfoJson) throws RemoteException {
                call(2, tagInfoJson);
            }

            @Override
            public void deleteTagInfo(String tagInfoJson) throws RemoteException {
                call(3, tagInfoJson);
            }

            private void call(int code, String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(json);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
