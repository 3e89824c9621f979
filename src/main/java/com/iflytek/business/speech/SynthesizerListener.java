/*
 * Defines a Binder callback contract through which a speech synthesis service reports playback
 * progress, start, completion, interruption, init result, pause, resume and generic events to a
 * client that may live in another process. Stub receives incoming transactions and dispatches them
 * to the implementer's methods, while Proxy turns the same calls into Parcels and sends them
 * one-way. Both sides rely on the shared descriptor, the transaction codes and the order in which
 * arguments are written and read. asInterface decides whether a caller gets the local object or a
 * Proxy.
 */
package com.iflytek.business.speech;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 
 * 合成回调接口
 */
public interface SynthesizerListener extends IInterface {

	/**
	 * 播放进度回调
	 * @param progress
	 * @throws android.os.RemoteException
	 */
	public void onProgressCallBack(int progress) throws RemoteException;

	/**
	 * 
	 * 播放开始回调
	 * @throws android.os.RemoteException
	 */
	public void onPlayBeginCallBack() throws RemoteException;

	/**
	 * 播放完成回调
	 * @param error
	 * @throws android.os.RemoteException
	 */
	public void onPlayCompletedCallBack(int error) throws RemoteException;

	/**
	 * 中断回调
	 * @throws RemoteException
	 */
	public void onInterruptedCallback() throws RemoteException;

	/**
	 * 初始化回调
	 * @param errorCode
	 * @throws android.os.RemoteException
	 */
	public void onInit(int errorCode) throws RemoteException;

	/**
	 * 暂停回调
	 * @throws android.os.RemoteException
	 */
	public void onSpeakPaused() throws RemoteException;

	/**
	 * 继续回调
	 * @throws android.os.RemoteException
	 */
	public void onSpeakResumed() throws RemoteException;

	/**
	 * 事件回调
	 * @throws android.os.RemoteException
	 */
	public void onEvent(int eventType, int arg1, int arg2,
			Bundle obj) throws RemoteException;

	/**
	 * Base class for the receiving side; a concrete subclass supplies the callback bodies and
	 * onTransact routes each incoming code to them.
	 */
	public static abstract class Stub extends Binder implements SynthesizerListener {
		private static final String DESCRIPTOR = "com.iflytek.business.speech.SynthesizerListener";
		/**
		 * Codes count up from FIRST_CALL_TRANSACTION and are shared by Proxy and onTransact, so
		 * each must stay distinct and equal on sender and receiver.
		 */
		static final int TRANSACTION_onProgressCallBack = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_onPlayBeginCallBack = IBinder.FIRST_CALL_TRANSACTION+1;
		static final int TRANSACTION_onPlayCompletedCallBack =IBinder.FIRST_CALL_TRANSACTION+2;
		static final int TRANSACTION_onInterruptedCallback = IBinder.FIRST_CALL_TRANSACTION+3;
		static final int TRANSACTION_onInit = IBinder.FIRST_CALL_TRANSACTION+4;
		static final int TRANSACTION_onSpeakPaused = IBinder.FIRST_CALL_TRANSACTION+5;
		static final int TRANSACTION_onSpeakResumed = IBinder.FIRST_CALL_TRANSACTION+6;
		static final int TRANSACTION_onEvent = IBinder.FIRST_CALL_TRANSACTION+7;

		/**
		 * Attaching the descriptor lets queryLocalInterface find this object, so same-process
		 * callers of asInterface get it directly instead of a Proxy.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the local implementation when one is registered under
		 * the descriptor, and otherwise a Proxy that forwards each call over the binder.
		 */
		public static SynthesizerListener asInterface(IBinder target) {
			if (target == null) {
				return null;
			}
			IInterface iin = target.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && (iin instanceof SynthesizerListener)) {
				return (SynthesizerListener) iin;
			}
			return new SynthesizerListener.Stub.Proxy(target);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			Bundle arg0;
			switch (code) {
			// Answers a descriptor query from the framework with the interface name.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onProgressCallBack:
				// Checks the token written by writeInterfaceToken; a parcel carrying a different
				// descriptor throws SecurityException before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				onProgressCallBack(_arg0);
				// Nothing is written to reply because Proxy sends every call with FLAG_ONEWAY and
				// no reply parcel.
				return true;
			case TRANSACTION_onPlayBeginCallBack:
				data.enforceInterface(DESCRIPTOR);
				onPlayBeginCallBack();
				return true;
			case TRANSACTION_onPlayCompletedCallBack:
				data.enforceInterface(DESCRIPTOR);
				int _arg2 = data.readInt();
				onPlayCompletedCallBack(_arg2);
				return true;
			case TRANSACTION_onInterruptedCallback:
				data.enforceInterface(DESCRIPTOR);
				onInterruptedCallback();
				return true;
			case TRANSACTION_onInit:
				data.enforceInterface(DESCRIPTOR);
				int _arg3 = data.readInt();
				onInit(_arg3);
				return true;
			case TRANSACTION_onSpeakPaused:
				data.enforceInterface(DESCRIPTOR);
				onSpeakPaused();
				return true;
			case TRANSACTION_onSpeakResumed:
				data.enforceInterface(DESCRIPTOR);
				onSpeakResumed();
				return true;
			case TRANSACTION_onEvent:
				data.enforceInterface(DESCRIPTOR);
				// Reads must follow the Proxy's write order exactly: event type, two ints, a
				// presence flag, then the Bundle if present.
				int _arg4 = data.readInt();
				int _arg5 =data.readInt();
				int _arg6 =data.readInt();				
				// A nonzero flag means a Bundle follows; e.g. Proxy.onEvent(5, 0, 0, null) writes
				// token, 5, 0, 0, 0, so this branch reads 0 and passes null.
				if(0!= data.readInt()){
					arg0 = Bundle.CREATOR
							.createFromParcel(data);
				} else {
					arg0 = null;
				}
				this.onEvent(_arg4,_arg5,_arg6,arg0);
				return true;
			}
			// Codes not handled above fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Sender-side forwarder that holds the remote binder and marshals each callback into a
		 * transaction.
		 */
		private static class Proxy implements SynthesizerListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void onProgressCallBack(int progress)
					throws RemoteException {
				// The pooled Parcel is recycled in finally so it is returned even when transact
				// throws.
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(progress);
					// One-way transact returns without waiting for the receiver to run the
					// callback, so the caller learns of nothing but transport failures as
					// RemoteException.
					mRemote.transact(Stub.TRANSACTION_onProgressCallBack,
							_data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void onPlayBeginCallBack() throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_onPlayBeginCallBack,
							_data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void onPlayCompletedCallBack(int error)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(error);
					mRemote.transact(
							Stub.TRANSACTION_onPlayCompletedCallBack, _data,
							null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void onInterruptedCallback()
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(
							Stub.TRANSACTION_onInterruptedCallback, _data,
							null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void onInit(int errorCode)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(errorCode);
					mRemote.transact(Stub.TRANSACTION_onInit,
							_data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void onSpeakPaused() throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_onSpeakPaused,
							_data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void onSpeakResumed() throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_onSpeakResumed,
							_data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void onEvent(int eventType, int arg1, int arg2, Bundle obj)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(eventType);
					_data.writeInt(arg1);
					_data.writeInt(arg2);
					// Writes 1 and the Bundle's contents, or just 0, matching the flag check in
					// onTransact.
					if(null!=obj){	
						_data.writeInt(1);
						obj.writeToParcel(_data, 0);
					}else{
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_onEvent,
							_data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
 
		}

	}

}
