/*
 * Declares a thirteen-method callback interface for progress events named after stages of
 * recognition, such as init, recording and speech start and end, volume, partial and final
 * results, byte buffers, errors, grammar results and a generic event carrying ints and a Bundle.
 * Proxy writes each call's arguments into a Parcel after the interface token and sends it one-way,
 * so the sender neither waits nor learns of failures in the receiver. Stub.onTransact reverses
 * this by transaction code: it reads the fields in exactly the order Proxy wrote them and calls
 * the matching abstract method. Because no caller waits, no reply is ever written.
 */
package com.iflytek.business.speech;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RecognitionListener extends IInterface
{
  public abstract void onBuffer(byte[] buffer)
    throws RemoteException;

  public abstract void onEnd(Intent intent)
    throws RemoteException;

  public abstract void onError(int error)
    throws RemoteException;

  public abstract void onEvent(int eventType, int arg1, int arg2, Bundle bundle)
    throws RemoteException;

  public abstract void onGrammarResult(int type, String lexiconName, int errorCode)
    throws RemoteException;

  public abstract void onInit(int resultCode)
    throws RemoteException;

  public abstract void onPartialResult(RecognizerResult result)
    throws RemoteException;

  public abstract void onRecordEnd()
    throws RemoteException;

  public abstract void onRecordStart()
    throws RemoteException;

  public abstract void onResult(RecognizerResult result)
    throws RemoteException;

  public abstract void onSpeechEnd()
    throws RemoteException;

  public abstract void onSpeechStart()
    throws RemoteException;

  public abstract void onVolumeGet(int value)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements RecognitionListener
  {
    /**
     * Every Proxy method writes this token first, and each case checks it with enforceInterface,
     * which rejects a parcel carrying a different token.
     */
    private static final String DESCRIPTOR = "com.iflytek.business.speech.RecognitionListener";
    /**
     * The codes do not follow declaration order; each must equal both its case label in onTransact
     * and the literal its Proxy method passes to transact, as onBuffer uses 12 on both sides.
     */
    static final int TRANSACTION_onBuffer = 12;
    static final int TRANSACTION_onEnd = 11;
    static final int TRANSACTION_onError = 8;
    static final int TRANSACTION_onEvent = 13;
    static final int TRANSACTION_onGrammarResult = 1;
    static final int TRANSACTION_onInit = 2;
    static final int TRANSACTION_onPartialResult = 10;
    static final int TRANSACTION_onRecordEnd = 6;
    static final int TRANSACTION_onRecordStart = 3;
    static final int TRANSACTION_onResult = 9;
    static final int TRANSACTION_onSpeechEnd = 5;
    static final int TRANSACTION_onSpeechStart = 4;
    static final int TRANSACTION_onVolumeGet = 7;

    public Stub()
    {
      attachInterface(this, "com.iflytek.business.speech.RecognitionListener");
    }

    /**
     * A null binder gives null; a binder from this process returns its Stub so events are
     * delivered by direct calls; any other binder is wrapped in a Proxy.
     */
    public static RecognitionListener asInterface(IBinder binder)
    {
      RecognitionListener listener;
      if (binder == null)
        listener = null;
      else
      {
        IInterface localInterface = binder.queryLocalInterface("com.iflytek.business.speech.RecognitionListener");
        if ((localInterface != null) && ((localInterface instanceof RecognitionListener)))
          listener = (RecognitionListener)localInterface;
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
      // No case touches reply, because every Proxy method sends one-way with a null reply parcel.
      boolean result = true;
      String descriptor = "com.iflytek.business.speech.RecognitionListener";
      switch (code)
      {
      case 1:
      {
        data.enforceInterface(descriptor);
        // The read order of type, lexicon name and error code mirrors Proxy.onGrammarResult;
        // swapping the two int reads would silently exchange type and errorCode.
        int type = data.readInt();
        String lexiconName = data.readString();
        int errorCode = data.readInt();
        onGrammarResult(type, lexiconName, errorCode);
        break;
      }
      case 2:
      {
        data.enforceInterface(descriptor);
        int resultCode = data.readInt();
        onInit(resultCode);
        break;
      }
      // The four record and speech start and end signals carry no payload, so only the token is
      // checked before the call.
      case 3:
        data.enforceInterface(descriptor);
        onRecordStart();
        break;
      case 4:
        data.enforceInterface(descriptor);
        onSpeechStart();
        break;
      case 5:
        data.enforceInterface(descriptor);
        onSpeechEnd();
        break;
      case 6:
        data.enforceInterface(descriptor);
        onRecordEnd();
        break;
      case 7:
      {
        data.enforceInterface(descriptor);
        int value = data.readInt();
        onVolumeGet(value);
        break;
      }
      case 8:
      {
        data.enforceInterface(descriptor);
        int error = data.readInt();
        onError(error);
        break;
      }
      case 9:
      {
        data.enforceInterface(descriptor);
        RecognizerResult recognizerResult;
        // Presence marker: zero gives a null result, and any other value means a RecognizerResult
        // follows.
        if (data.readInt() != 0)
          recognizerResult = RecognizerResult.CREATOR.createFromParcel(data);
        else
          recognizerResult = null;
        onResult(recognizerResult);
        break;
      }
      case 10:
      {
        data.enforceInterface(descriptor);
        RecognizerResult partialResult;
        // Same layout as a final result; only the code, 10 rather than 9, routes it to
        // onPartialResult.
        if (data.readInt() != 0)
          partialResult = RecognizerResult.CREATOR.createFromParcel(data);
        else
          partialResult = null;
        onPartialResult(partialResult);
        break;
      }
      case 11:
      {
        data.enforceInterface(descriptor);
        Intent intent;
        // Intent is read with its own CREATOR after the marker, mirroring intent.writeToParcel in
        // Proxy.onEnd.
        if (data.readInt() != 0)
          intent = Intent.CREATOR.createFromParcel(data);
        else
          intent = null;
        onEnd(intent);
        break;
      }
      case 12:
      {
        data.enforceInterface(descriptor);
        // Reads the length-prefixed array that writeByteArray produced, and a null array sent by
        // Proxy arrives as null.
        byte[] buffer = data.createByteArray();
        onBuffer(buffer);
        break;
      }
      case 13:
      {
        data.enforceInterface(descriptor);
        int eventType = data.readInt();
        int arg1 = data.readInt();
        int arg2 = data.readInt();
        Bundle bundle;
        // Example: onEvent(5, 1, 0, null) arrives as the ints 5, 1, 0 followed by a marker of 0,
        // so bundle stays null.
        if (data.readInt() != 0)
          bundle = Bundle.CREATOR.createFromParcel(data);
        else
          bundle = null;
        onEvent(eventType, arg1, arg2, bundle);
        break;
      }
      // INTERFACE_TRANSACTION
      case 1598968902:
        reply.writeString(descriptor);
        break;
      default:
        // Codes not handled here fall back to Binder's own handling, whose result is returned.
        result = super.onTransact(code, data, reply, flags);
        break;
      }
      return result;
    }

    private static class Proxy
      implements RecognitionListener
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

      public void onBuffer(byte[] buffer)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.RecognitionListener");
          data.writeByteArray(buffer);
          // Flag 1 is IBinder.FLAG_ONEWAY, so transact returns without waiting for the receiver
          // and takes no reply parcel.
          this.mRemote.transact(12, data, null, 1);
        }
        finally
        {
          data.recycle();
        }
      }

      public void onEnd(Intent intent)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.RecognitionListener");
          if (intent != null)
          {
            data.writeInt(1);
            // The Intent is written inline right after the 1 marker, where case 11 expects it.
            intent.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(11, data, null, 1);
        }
        finally
        {
          data.recycle();
        }
      }

      public void onEvent(int eventType, int arg1, int arg2, Bundle bundle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.RecognitionListener");
          // Order must match case 13: the three ints, then the marker, then the optional bundle.
          data.writeInt(eventType);
          data.writeInt(arg1);
          data.writeInt(arg2);
          if (bundle != null)
          {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(13, data, null, 1);
        }
        finally
        {
          data.recycle();
        }
      }

      public void onError(int error)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.RecognitionListener");
          data.writeInt(error);
          // The error code is passed through unchanged, and neither side checks its range.
          this.mRemote.transact(8, data, null, 1);
        }
        finally
        {
          data.recycle();
        }
      }

      public void onGrammarResult(int type, String lexiconName, int errorCode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.RecognitionListener");
          data.writeInt(type);
          data.writeString(lexiconName);
          data.writeInt(errorCode);
          // Code 1 reaches onGrammarResult on the receiver; onInit uses 2.
          this.mRemote.transact(1, data, null, 1);
        }
        finally
        {
          data.recycle();
        }
      }

      public void onInit(int resultCode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.RecognitionListener");
          data.writeInt(resultCode);
          this.mRemote.transact(2, data, null, 1);
        }
        finally
        {
          data.recycle();
        }
      }

      public void onPartialResult(RecognizerResult result)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.RecognitionListener");
          if (result != null)
          {
            data.writeInt(1);
            // Same marker scheme as onResult; only the transaction code tells a partial result
            // from a final one.
            result.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(10, data, null, 1);
        }
        finally
        {
          data.recycle();
        }
      }

      public void onRecordEnd()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.RecognitionListener");
          // The payload is only the token, so code 6 alone selects onRecordEnd on the receiver.
          this.mRemote.transact(6, data, null, 1);
        }
        finally
        {
          data.recycle();
        }
      }

      public void onRecordStart()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.RecognitionListener");
          // As with the other bare signals, the code alone carries the meaning: 3 selects
          // onRecordStart.
          this.mRemote.transact(3, data, null, 1);
        }
        finally
        {
          data.recycle();
        }
      }

      public void onResult(RecognizerResult result)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.RecognitionListener");
          if (result != null)
          {
            data.writeInt(1);
            result.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(9, data, null, 1);
        }
        finally
        {
          data.recycle();
        }
      }

      public void onSpeechEnd()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.RecognitionListener");
          // Code 5 selects onSpeechEnd; it differs from onRecordEnd, which is 6.
          this.mRemote.transact(5, data, null, 1);
        }
        finally
        {
          data.recycle();
        }
      }

      public void onSpeechStart()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.RecognitionListener");
          // Code 4 selects onSpeechStart; it differs from onRecordStart, which is 3.
          this.mRemote.transact(4, data, null, 1);
        }
        finally
        {
          data.recycle();
        }
      }

      public void onVolumeGet(int value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.business.speech.RecognitionListener");
          // The volume value is sent as given, and no range is checked on either side.
          data.writeInt(value);
          this.mRemote.transact(7, data, null, 1);
        }
        finally
        {
          data.recycle();
        }
      }
    }
  }
}
