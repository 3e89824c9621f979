package com.android.soundrecorder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.android.soundrecorder.visual.IPlayCallback;

/**
 * Binder interface of PlaybackService. The service runs in the app's own process, so the binder
 * handed to PlayController is always the local Stub and calls go straight to it.
 */
public interface IPlaybackService extends IInterface {
    void openFile(String path, IPlayCallback listener) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void stop() throws RemoteException;

    void pause() throws RemoteException;

    void play() throws RemoteException;

    long duration() throws RemoteException;

    long position() throws RemoteException;

    long seek(long pos) throws RemoteException;

    String getPath() throws RemoteException;

    void setAudioStreamType(IPlayCallback listener) throws RemoteException;

    void setModifiedByCode(boolean bCode) throws RemoteException;

    void updateNotification() throws RemoteException;

    abstract class Stub extends Binder implements IPlaybackService {
        private static final String DESCRIPTOR = "com.android.soundrecorder.IPlaybackService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder, or one from another process (not supported, the service is local),
         * gives null.
         */
        public static IPlaybackService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return localInterface instanceof IPlaybackService ? (IPlaybackService) localInterface : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
