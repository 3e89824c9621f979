package com.android.soundrecorder.visual;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IPlayServiceCallback
 */
public interface IPlayServiceCallback extends IInterface {
    /**
     * <b>Function description</b> : handleServiceEvent
     * <p>
     *
     * @param magnitude magnitude
     * @throws RemoteException Interface of RemoteException
     */
    void handleServiceEvent(int magnitude) throws RemoteException;

    /**
     * Stub
     */
    static abstract class Stub extends Binder implements IPlayServiceCallback {
        /**
         * DESCRIPTOR
         */
        private static final String DESCRIPTOR =
                        "com.android.soundrecorder.visual.IPlayServiceCallback";
        /**
         * HANDLE_SERVICE_EVENT
         */
        static final int HANDLE_SERVICE_EVENT = FIRST_CALL_TRANSACTION;

        /**
         * create a interface IPlayServiceCallback object and attach
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so asInterface in the same process gets it
            // back without a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * @param obj need cast as IPlayServiceCallback object
         * @return IPlayServiceCallback return a IPlayServiceCallback object
         */
        public static IPlayServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local object with the matching descriptor is returned directly; any other binder
            // is wrapped in a Proxy that marshals calls.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IPlayServiceCallback) {
                return (IPlayServiceCallback) iInterface;
            }
            return new Proxy(obj);
        }

        /**
         * @return IBinder
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * <b>Function description</b> : handles an incoming Binder transaction
         * <p>
         *
         * @param code  code of the transaction
         * @param data  data of the parcelable
         * @param reply reply of the parcelable
         * @param flags flags of the parcelable
         * @return boolean return true if the transaction was handled
         * @throws RemoteException RemoteException
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                        throws RemoteException {
            // Codes and DESCRIPTOR must match the Proxy side exactly, or calls end in the default
            // branch.
            switch (code) {
                case HANDLE_SERVICE_EVENT:
                    // Rejects a parcel whose interface token is not DESCRIPTOR by throwing
                    // SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    // Read order must mirror the Proxy's writes: interface token first, then the
                    // single int magnitude.
                    int magnitude = data.readInt();
                    this.handleServiceEvent(magnitude);
                    return true;
                case INTERFACE_TRANSACTION:
                    // Answers descriptor queries from the binder framework.
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * <b>Class description</b> : Proxy
         * <p>
         */
        private static class Proxy implements IPlayServiceCallback {

            /**
             * mRemote
             */
            private IBinder mRemote;

            /**
             * @param iBinder m Remote
             */
            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            /**
             * @return IBinder
             */
            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * @param magnitude magnitude
             * @throws RemoteException RemoteException
             */
            @Override
            public void handleServiceEvent(int magnitude) throws RemoteException {
                // The parcel is always recycled, even when writing or transact throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token, in the order onTransact reads it.
                    data.writeInt(magnitude);
                    // One-way call: no reply parcel is passed, and the caller does not wait for
                    // handleServiceEvent to run remotely.
                    this.mRemote.transact(Stub.HANDLE_SERVICE_EVENT, data, null,
                                                                    IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
