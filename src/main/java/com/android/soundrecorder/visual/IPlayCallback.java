/*
 * Binder callback interface with two notifications, onPrepared and onSeekCompleted. Stub is the
 * receiving side and maps transaction codes 1 and 2 to those methods. asInterface returns the
 * local object when the binder belongs to this process; otherwise it wraps the binder in Proxy,
 * which sends the matching code and waits for the reply. Both sides check the same descriptor
 * string, so the string must match exactly at both ends.
 */
package com.android.soundrecorder.visual;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPlayCallback extends IInterface {
    void onPrepared() throws RemoteException;

    void onSeekCompleted() throws RemoteException;

    abstract class Stub extends Binder implements IPlayCallback {
        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            attachInterface(this, "com.android.soundrecorder.visual.IPlayCallback");
        }

        public static IPlayCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.android.soundrecorder.visual.IPlayCallback");
            if (localInterface != null && (localInterface instanceof IPlayCallback)) {
                return (IPlayCallback) localInterface;
            }
            // A remote binder is wrapped in a Proxy, so calls become transactions.
            return new Proxy(iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // These codes must match the ones that Proxy sends: 1 for onPrepared and 2 for
            // onSeekCompleted.
            if (code == 1) {
                data.enforceInterface("com.android.soundrecorder.visual.IPlayCallback");
                onPrepared();
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                data.enforceInterface("com.android.soundrecorder.visual.IPlayCallback");
                onSeekCompleted();
                reply.writeNoException();
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("com.android.soundrecorder.visual.IPlayCallback");
                return true;
            }
        }

        public static IPlayCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IPlayCallback {
            /**
             * This is an optional fallback used when the remote side does not handle a
             * transaction.
             */
            public static IPlayCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onPrepared() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.soundrecorder.visual.IPlayCallback");
                    // Flag 0 makes the call synchronous. If transact returns false and a default
                    // implementation is set, the call goes to that object; otherwise readException
                    // rethrows any exception the remote side wrote.
                    if (!mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPrepared();
                    } else {
                        reply.readException();
                    }
                } finally {
                    // The parcels are returned to the pool in finally, so they are released even
                    // if the call throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSeekCompleted() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.soundrecorder.visual.IPlayCallback");
                    if (!mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onSeekCompleted();
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
