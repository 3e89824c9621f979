/*
 * Declares a two-method Binder interface together with the code that carries its calls between
 * processes. A caller gets one of two objects: the local Stub implementation, or a Proxy that
 * writes the arguments into a Parcel, sends them under a transaction code and rethrows any
 * exception reported in the reply. On the receiving side, Stub.onTransact checks the interface
 * token, reads the same fields in the same order and calls the abstract destroy or sendMessage
 * that a subclass supplies. Both calls are synchronous two-way transactions, and each carries a
 * listener binder that the receiver gets back as an IAIUIListener.
 */
package com.iflytek.business.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAIUIAgent extends IInterface
{
  public abstract void destroy(IAIUIListener listener)
    throws RemoteException;

  public abstract void sendMessage(IAIUIListener listener, AIUIMessageParcel msgParcel)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IAIUIAgent
  {
    /**
     * The interface token, which Proxy writes first in every request and onTransact enforces; the
     * literal strings used elsewhere in this class must stay equal to it.
     */
    private static final String DESCRIPTOR = "com.iflytek.business.speech.IAIUIAgent";
    /**
     * These codes must match both the case labels in onTransact and the literals Proxy passes to
     * transact, or calls would reach the wrong method.
     */
    static final int TRANSACTION_destroy = 1;
    static final int TRANSACTION_sendMessage = 2;

    public Stub()
    {
      attachInterface(this, "com.iflytek.business.speech.IAIUIAgent");
    }

    /**
     * A null binder gives null; a binder from this process returns its own Stub so calls skip
     * marshalling; any other binder is wrapped in a Proxy.
     */
    public static IAIUIAgent asInterface(IBinder binder)
    {
      IAIUIAgent agent;
      if (binder == null)
        agent = null;
      else
      {
        IInterface localInterface = binder.queryLocalInterface("com.iflytek.business.speech.IAIUIAgent");
        if ((localInterface != null) && ((localInterface instanceof IAIUIAgent)))
          agent = (IAIUIAgent)localInterface;
        else
          agent = new Proxy(binder);
      }
      return agent;
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean result = true;
      String descriptor = "com.iflytek.business.speech.IAIUIAgent";
      switch (code)
      {
      case 1:
      {
        data.enforceInterface(descriptor);
        IAIUIListener listener = IAIUIListener.Stub.asInterface(data.readStrongBinder());
        destroy(listener);
        reply.writeNoException();
        break;
      }
      case 2:
      {
        data.enforceInterface(descriptor);
        IAIUIListener listener = IAIUIListener.Stub.asInterface(data.readStrongBinder());
        AIUIMessageParcel msgParcel;
        // A leading int marks whether a message follows, as Proxy.sendMessage writes it: zero
        // delivers null, and any other value means the parcel's fields come next.
        if (data.readInt() != 0)
          msgParcel = AIUIMessageParcel.CREATOR.createFromParcel(data);
        else
          msgParcel = null;
        sendMessage(listener, msgParcel);
        reply.writeNoException();
        break;
      }
      // INTERFACE_TRANSACTION
      case 1598968902:
        reply.writeString(descriptor);
        break;
      default:
        // Codes not handled here fall back to Binder's own handling, whose boolean is returned
        // unchanged.
        result = super.onTransact(code, data, reply, flags);
        break;
      }
      return result;
    }

    private static class Proxy
      implements IAIUIAgent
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

      public void destroy(IAIUIListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.IAIUIAgent");
          // A null listener is sent as a null binder, and the receiving Stub turns that back into
          // a null listener.
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.mRemote.transact(1, data, reply, 0);
          // The reply carries no data besides the exception header, so this only rethrows on this
          // side what the receiver reported.
          reply.readException();
        }
        finally
        {
          // Both parcels are recycled in finally, so a transact that throws still returns them to
          // the pool.
          reply.recycle();
          data.recycle();
        }
      }

      public void sendMessage(IAIUIListener listener, AIUIMessageParcel msgParcel)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.IAIUIAgent");
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          if (msgParcel != null)
          {
            data.writeInt(1);
            msgParcel.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(2, data, reply, 0);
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
