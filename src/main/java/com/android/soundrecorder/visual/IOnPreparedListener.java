package com.android.soundrecorder.visual;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * <b>Class description</b> : IOnPreparedListener
 * <p>
 */
public interface IOnPreparedListener extends IInterface {
    /**
     * <b>Function description</b> : onPrepared
     * <p>
     * 
     * @throws RemoteException The interface of RemoteException
     */
    void onPrepared() throws RemoteException;

    /**
     * <b>Class description</b> : Stub
     * <p>
     */
    static abstract class Stub extends Binder implements IOnPreparedListener {
        /** DESCRIPTOR */
        private static final String DESCRIPTOR = "com.android.soundrecorder.visual.IOnPreparedListener";

        /** ONPREPARED */
        static final int ONPREPARED = FIRST_CALL_TRANSACTION;

        /**
         * create a interface IOnPreparedListener object and attach
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so asInterface in the same process gets it
            // back without a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * @param obj need cast as IOnPreparedListener object
         * @return IOnPreparedListener return a IOnPreparedListener object
         */
        public static IOnPreparedListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local object with the matching descriptor is returned directly; any other binder
            // is wrapped in a Proxy that marshals calls.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IOnPreparedListener) {
                return (IOnPreparedListener) iInterface;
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
         * @param code code of the transaction
         * @param data data of the parcelable
         * @param reply reply of the parcelable
         * @param flags flags of the parcelable
         * @return boolean return true if the transaction was handled
         * @throws RemoteException RemoteException
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Codes and DESCRIPTOR must match the Proxy side exactly; ONPREPARED carries nothing
            // after the interface token.
            switch (code) {
                case ONPREPARED:
                    // Rejects a parcel whose interface token is not DESCRIPTOR by throwing
                    // SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    this.onPrepared();
                    return true;
                // Answers descriptor queries from the binder framework.
                case INTERFACE_TRANSACTION:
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
        private static class Proxy implements IOnPreparedListener {

            /**
             * remote
             */
            private IBinder mRemote;

            /**
             * @param remote m Remote
             */
            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * @return IBinder
             */
            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * <b>Function description</b> : onPrepared
             * <p>
             * 
             * @throws RemoteException Interface of RemoteException
             */
            @Override
            public void onPrepared() throws RemoteException {
                // The parcel is always recycled, even when transact throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // One-way call: no reply parcel is passed, and the caller does not wait for
                    // the remote onPrepared to run.
                    this.mRemote.transact(Stub.ONPREPARED, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
