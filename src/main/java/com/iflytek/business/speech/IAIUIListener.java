/*
 * Declares a one-method callback through which event parcels are delivered across processes. Stub
 * turns an incoming transaction back into an onEvent call on a local implementation. Proxy
 * serializes the event and sends it without waiting for the receiver, so the sender neither blocks
 * nor sees exceptions thrown on the other side.
 */
package com.iflytek.business.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAIUIListener extends IInterface
{
  public abstract void onEvent(AIUIEventParcel eventParcel)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IAIUIListener
  {
    private static final String DESCRIPTOR = "com.iflytek.business.speech.IAIUIListener";
    /**
     * This is the only method code, and Proxy.onEvent and the case in onTransact must both use it.
     */
    static final int TRANSACTION_onEvent = 1;

    public Stub()
    {
      attachInterface(this, "com.iflytek.business.speech.IAIUIListener");
    }

    /**
     * Returns null for a null binder, the local Stub for a binder in this process, and a Proxy
     * otherwise.
     */
    public static IAIUIListener asInterface(IBinder binder)
    {
      IAIUIListener listener;
      if (binder == null)
        listener = null;
      else
      {
        IInterface localInterface = binder.queryLocalInterface("com.iflytek.business.speech.IAIUIListener");
        if ((localInterface != null) && ((localInterface instanceof IAIUIListener)))
          listener = (IAIUIListener)localInterface;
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
      String descriptor = "com.iflytek.business.speech.IAIUIListener";
      switch (code)
      {
      case 1:
      {
        data.enforceInterface(descriptor);
        AIUIEventParcel eventParcel;
        // Reads the presence int that Proxy writes: a nonzero value means an AIUIEventParcel
        // follows, and zero delivers null to onEvent.
        if (data.readInt() != 0)
          eventParcel = AIUIEventParcel.CREATOR.createFromParcel(data);
        else
          eventParcel = null;
        // No reply is written, because the proxy sends this call one-way and passes no reply
        // parcel.
        onEvent(eventParcel);
        break;
      }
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
      implements IAIUIListener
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

      public void onEvent(AIUIEventParcel eventParcel)
        throws RemoteException
      {
        // Only a request parcel is obtained, since a one-way transaction returns no reply.
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.IAIUIListener");
          if (eventParcel != null)
          {
            data.writeInt(1);
            eventParcel.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // one-way call
          this.mRemote.transact(1, data, null, 1);
        }
        finally
        {
          data.recycle();
        }
      }
    }
  }
}
