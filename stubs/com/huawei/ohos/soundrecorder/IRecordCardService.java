/*
 * Stand-in for the AIDL interface com.huawei.ohos.soundrecorder.IRecordCardService, through which
 * the recorder's service card (another app) drives recording: codes 1 startRecord, 2 setTag,
 * 3 pauseRecord. Written in the shape of the tree's own AIDL files (see visual/IPlayCallback).
 */
package com.huawei.ohos.soundrecorder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRecordCardService extends IInterface {
    void startRecord() throws RemoteException;

    void setTag() throws RemoteException;

    void pauseRecord() throws RemoteException;

    abstract class Stub extends Binder implements IRecordCardService {
        private static final String DESCRIPTOR = "com.huawei.ohos.soundrecorder.IRecordCardService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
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
            if (code == 1) {
                startRecord();
            } else if (code == 2) {
                setTag();
            } else {
                pauseRecord();
            }
            reply.writeNoException();
            return true;
        }
    }
}
