/*
 * Declares a Binder callback that carries a single int result code, with a Stub to receive it and
 * a Proxy to send it. Unlike the other listener callbacks in this package, this call is a blocking
 * two-way transaction. The proxy waits until the receiver's onInitCallBack returns, then rethrows
 * any exception that side recorded.
 */
package com.iflytek.business.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IInitServiceListener extends IInterface
{
  public abstract void onInitCallBack(int resultCode)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IInitServiceListener
  {
    private static final String DESCRIPTOR = "com.iflytek.business.speech.IInitServiceListener";
    /**
     * Must match the case label in onTransact and the code that Proxy.onInitCallBack sends.
     */
    static final int TRANSACTION_onInitCallBack = 1;

    public Stub()
    {
      attachInterface(this, "com.iflytek.business.speech.IInitServiceListener");
    }

    /**
     * A null binder gives null; a binder in this process is returned as its own implementation,
     * and any other is wrapped in a Proxy.
     */
    public static IInitServiceListener asInterface(IBinder binder)
    {
      IInitServiceListener listener;
      if (binder == null)
        listener = null;
      else
      {
        IInterface localInterface = binder.queryLocalInterface("com.iflytek.business.speech.IInitServiceListener");
        if ((localInterface != null) && ((localInterface instanceof IInitServiceListener)))
          listener = (IInitServiceListener)localInterface;
        else
          listener = new Proxy(binder);
      }
      return listener;
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean result = true;
      String descriptor = "com.iflytek.business.speech.IInitServiceListener";
      switch (code)
      {
      case 1:
        data.enforceInterface(descriptor);
        // The result code is passed through exactly as read, and no range is checked.
        onInitCallBack(data.readInt());
        // Writing the no-exception header lets readException in the waiting proxy return normally.
        reply.writeNoException();
        break;
      // INTERFACE_TRANSACTION
      case 1598968902:
        reply.writeString(descriptor);
        break;
      default:
        result = super.onTransact(code, data, reply, flags);
        break;
      }
      return result;
    }

    private static class Proxy
      implements IInitServiceListener
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public void onInitCallBack(int resultCode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.IInitServiceListener");
          data.writeInt(resultCode);
          // Flags of zero make this a two-way call that blocks until the receiver has run
          // onInitCallBack.
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
